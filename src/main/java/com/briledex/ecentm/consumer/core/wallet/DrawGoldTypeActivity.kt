/*
 * Shows the status, expected arrival time, bank card, amount and, for status "R", the reason of
 * one StreamGoldBean record. The record arrives through toShowType, a sticky greenrobot EventBus
 * subscriber, after onCreate registers the activity with AppManager; onDestroy unregisters it.
 * Until a bean is delivered the multi-state view shows loading. Retry redraws the last bean
 * received.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.pojo.StreamGoldBean
import com.briledex.ecentm.consumer.utils.StringUtils
import kotlinx.android.synthetic.main.act_draw_gold_s.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class DrawGoldTypeActivity : BaseActivity(){
    /**
     * Last bean delivered, kept so retry can redraw it.
     */
    private var bean: StreamGoldBean? = null
    override fun getLayoutResource(): Int {
        return R.layout.act_draw_gold_s
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "提现"
        tab_back.setOnClickListener {
            onBackPressed()
        }
        // Stays on loading until toShowType runs.
        multi_state_view.viewState = MultiStateView.VIEW_STATE_LOADING
        multi_state_view.getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry)?.setOnClickListener {
            multi_state_view.viewState = MultiStateView.VIEW_STATE_LOADING
            // If no bean has arrived yet, retry only switches back to loading.
            bean?.let {
                toShowType(it)
            }
        }
        AppManager.getInstance().register(this)
    }

    /**
     * Sticky delivery hands over a bean posted before registration, and MAIN runs this on the UI
     * thread, where the views are touched.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN,priority = 5)
    fun toShowType(bean: StreamGoldBean){
        this.bean = bean
        multi_state_view.viewState = MultiStateView.VIEW_STATE_CONTENT
        //提现
        draw_type.text = when(bean.status){
            "P" ->{
                "提现申请已提交"
            }
            "S" ->{
                "提现成功"
            }
            "R" ->{
                "提现失败"
            }
            // A null status shows the in-progress text; any other unlisted code leaves the label
            // empty.
            null ->{
                "提现处理中"
            }
            else -> ""
        }
        //预计到账时间
        val reallyTime = if (bean.status == "R")"未到账" else bean.expectTime?:"正在处理中"
        // Status "R" always shows the not-arrived text; otherwise expectTime, or the processing
        // fallback when it is null.
        time.setRightString(reallyTime)
        //银行卡
        card.setRightString("${bean.bankName} 尾号${bean.cardNo}")
        //到账金额
        gold.setRightString("￥ ${StringUtils.formatPrice(bean.amount)}")
        // Only status "R" shows the reason row, filled from comment.
        if (bean.status == "R") {
            error.visibility = View.VISIBLE
            error.setLeftString("原因：${bean.comment}")
        } else {
            error.visibility = View.GONE
        }
        // Reattached on every delivery; pressing it just closes the screen.
        finish_btn.setOnClickListener {
            finish()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().unregister(this)
    }

}
