/*
 * Shows the details of one fuel card recharge record, which arrives as a sticky
 * PetroCardRechargeSteamBean.RechargeSteamData event rather than through the intent. The screen
 * starts in the loading state and registers with AppManager. It switches to content once getEvent
 * fills in the list, amount, operator icon and status. The received record is kept in bean so the
 * retry button on the error view can render it again, and onDestroy unregisters.
 */
package com.briledex.ecentm.consumer.core.rechargepetro

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.rechargepetro.adatper.RechargeDetailAdapter
import com.briledex.ecentm.consumer.model.pojo.PetroCardRechargeSteamBean
import com.briledex.ecentm.consumer.utils.StringUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class RechargePetroCardDetailActivity : BaseActivity() {

    /**
     * Last record handled by getEvent. It is null until the first event arrives; while it is null,
     * retry only resets the loading state.
     */
    private var bean: PetroCardRechargeSteamBean.RechargeSteamData? = null
    private var adapter: RechargeDetailAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.findViewById<TextView>(R.id.tab_tv).text = "账单详情"
        //关闭
        this.findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        //设置加载中
        this.findViewById<MultiStateView>(R.id.multi_state_view)
                .viewState = MultiStateView.VIEW_STATE_LOADING
        val errorView = this.findViewById<MultiStateView>(R.id.multi_state_view).getView(MultiStateView.VIEW_STATE_ERROR)
        errorView?.findViewById<View>(R.id.retry)?.setOnClickListener {
            this@RechargePetroCardDetailActivity.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_LOADING
            if (bean != null) {
                this@RechargePetroCardDetailActivity.getEvent(bean!!)
            }
        }
        AppManager.getInstance().register(this)
    }

    /**
     * Runs on the main thread. Because sticky = true, EventBus also delivers a matching event that
     * was posted before this subscriber registered. Each call builds a new RechargeDetailAdapter
     * from the record and replaces the list's adapter.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun getEvent(bean: PetroCardRechargeSteamBean.RechargeSteamData) {
        this.bean = bean
        this.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT
        adapter = RechargeDetailAdapter(bean)
        this.findViewById<RecyclerView>(R.id.content_list).adapter = adapter
        this.findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
        this.findViewById<TextView>(R.id.draw_gold).text = bean.itemName
        this.findViewById<TextView>(R.id.draw_gold).textSize = 20f
        // The amount is shown as money going out, with a minus sign placed before the output of
        // StringUtils.formatPrice.
        this.findViewById<TextView>(R.id.draw_price).text = "-" + StringUtils.formatPrice(bean.itemPrice)
        when (bean.operator) {
            "sinopec" -> {
                this.findViewById<ImageView>(R.id.img_operator).setImageResource(R.drawable.ic_sinopec)
            }
            "cnpc" -> {
                this.findViewById<ImageView>(R.id.img_operator).setImageResource(R.drawable.ic_cnpc)
            }
            else -> this.findViewById<ImageView>(R.id.img_operator).visibility = View.GONE
        }

        // A null status reads as not paid. P, S and F map to processing, success and failure, and
        // any other value reads as unknown.
        this.findViewById<TextView>(R.id.draw_type).text = when (bean.status) {
            null -> "未支付"
            "P" -> "交易处理中"
            "S" -> "交易成功"
            "F" -> "交易失败"
            else -> "未知"
        }
        // Only failed records show the server's additional text as the error message.
        if (bean.status == "F") {
            this.findViewById<TextView>(R.id.error_msg).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.error_msg).text = bean.additional
        } else this.findViewById<TextView>(R.id.error_msg).visibility = View.GONE
        // Once the view is filled, the handled record is passed to AppManager.removeEven.
        AppManager.getInstance().removeEven(bean)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().unregister(this)
    }

    override fun getLayoutResource() = R.layout.act_petrocard_recharge_detail
}
