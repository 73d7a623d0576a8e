/*
 * Shows the detail screen for one gold stream record. A type, an id and sometimes a status arrive
 * through one of the two sticky subscriber methods, which store them, draw a quick header from
 * type and status, and then fetch the full detail through ApiService. The response fills the
 * title, the amount row, the wallet text and the record list. The alive flag keeps late network
 * callbacks from touching views after onDestroy, and the retry button reruns the fetch with the
 * stored type and id.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.wallet.adapter.StreamDetail2Adapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.NotificationBean
import com.briledex.ecentm.consumer.model.pojo.StreamGoldBean
import com.briledex.ecentm.consumer.model.pojo.StreamGoldDetailBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

import kotlinx.android.synthetic.main.act_gold_stream_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class GoldStreamDetailActivity : BaseActivity() {

    /**
     * Created on the first successful response; later responses reuse it through refresh instead
     * of replacing the list adapter.
     */
    var adapter: StreamDetail2Adapter? = null
    private var id: String? = null
    private var type: String? = null
    /**
     * Cleared in onDestroy; both network callbacks check it before updating any view.
     */
    private var alive = true

    override fun getLayoutResource(): Int {
        return R.layout.act_gold_stream_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tab_tv.text = "流水详情"

        tab_back.setOnClickListener { onBackPressed() }

        multi_state_view.viewState = MultiStateView.VIEW_STATE_LOADING

        multi_state_view.getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry)?.setOnClickListener {
            // Loading is shown before the null check, so if no event has set type and id, the
            // screen stays in the loading state.
            multi_state_view.viewState = MultiStateView.VIEW_STATE_LOADING
            if (type != null && id != null) getInfo(type, id)
        }

        // Done after the state view and retry listener are configured.
        AppManager.instance.register(this)
    }

    // 监听全局事件总线
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun toShowType(bean: StreamGoldBean) {//流水
        // Stored before showView, which branches on the type field rather than on a parameter.
        this.type = bean.type
        this.id = bean.id
        showView(bean.status)
        getInfo(this.type, this.id)
        // Removes the sticky event so the same record is not handled again.
        AppManager.instance.removeEven(bean)//移除事件
    }

    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun showNotification(noticeBean: NotificationBean) {
        val bizInfo = noticeBean.info
        this.type = bizInfo?.type
        this.id = noticeBean.bizId
        // Notifications carry no status, so the empty string falls into every else branch: the
        // processing title and icon for type "c", and the pending status icon.
        showView("")
        getInfo(this.type, this.id)
        AppManager.instance.removeEven(noticeBean)//移除事件
    }

    private fun showView(status: String?) {

        if (multi_state_view.viewState != MultiStateView.VIEW_STATE_CONTENT)
            multi_state_view.viewState = MultiStateView.VIEW_STATE_CONTENT

        // This local id shadows the field and holds a drawable resource. For example, type "c"
        // with status "F" sets the title to the failed text, picks a_ic_cashout_f, and later
        // b_ic_error_red. Any other type picks b_ic_pay_back_t and leaves the title unchanged.
        val id = when (type) {
            "c" -> {//刷卡交易
                tv_title.text = "刷卡交易"
                gold_num.leftString = "金额：" //写死
                when (status) {
                    "S" -> {
                        tv_title.text = "刷卡交易:成功"
                        R.drawable.a_ic_cashout_t
                    }
                    "F" -> {
                        tv_title.text = "刷卡交易:失败"
                        R.drawable.a_ic_cashout_f
                    }
                    else -> {
                        tv_title.text = "刷卡交易:处理中"
                        R.drawable.a_ic_cashout_w
                    }
                }
            }
            else -> {
                R.drawable.b_ic_pay_back_t
            }
        }

        /**
         * 上方icon
         */
        loadImgUrlWithManager(type_ic, Glide.with(applicationContext), id)

        /**
         * 状态图标
         */
        loadImgUrlWithManager(s_or_f, Glide.with(applicationContext), when (status) {
            "S" -> R.drawable.a_ic_ok_green
            "F" -> R.drawable.b_ic_error_red
            else -> R.drawable.a_ic_cashout_w
        })
    }

    private fun getInfo(code: String?, id: String?) {
        // Missing type or id only shows a toast; the view state is left as it was.
        if (code == null || id == null) {
            Terror("缺少参数：无法查询到更多的详细信息")
            return
        }

        this.type = code

        ApiService.instance.getFlowDetail(code, id).enqueue(object : BaseCallBack<BaseRsps<StreamGoldDetailBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<StreamGoldDetailBean>?) {
                val bean = baseRsps?.data
                if (bean != null) {
                    // The response can arrive after the activity is destroyed.
                    if (alive) {
                        multi_state_view.viewState = MultiStateView.VIEW_STATE_CONTENT
                        tv_title.text = bean.title
                        gold_num.leftString = bean.amount_name
                        gold_num.rightString = bean.amount
                        desc.text = bean.wallet_type
                        if (adapter == null) {
                            adapter = StreamDetail2Adapter(bean.list_record)
                            content_list.layoutManager = LinearLayoutManager(this@GoldStreamDetailActivity)
                            content_list.adapter = adapter
                        } else {
                            adapter?.refresh(bean.list_record)
                        }
                    }
                } else {
                    // Empty data shows a toast but does not switch the state view.
                    Terror("无法查询到更多的详细信息")
                }
            }

            override fun onError(code: Int?, errorRsps: ErrorRsps?) {
                LoggerPrinter.log(Log.ERROR, null, errorRsps?.toString() ?: "null")
                Terror("查询出错,请返回重试!")
                if (alive) multi_state_view.viewState = MultiStateView.VIEW_STATE_ERROR
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Set after super.onDestroy so any pending callback skips its view updates.
        this.alive = false
        AppManager.instance.unregister(this)
    }
}
