/*
 * Implements the QR-payment presenter that the QR screen drives through setView, getChannel and
 * toPay. setView must come first, because every result is sent to the stored view and a null view
 * makes those calls do nothing. Only the "ali" channel starts work: it requests an order from the
 * backend and passes the returned order string to PayManager.alipayByTrade with the caller's
 * PayCallBack. The view is also treated as a DtBaseFragment, both to find the Activity and to show
 * and dismiss the progress dialog.
 */
package com.briledex.ecentm.consumer.core.pay.contract

import android.app.Activity
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ChannelBean

class QrPayPresenterIml : PayContract.QrPayPresenter {

    override fun setChannel(channelBean: ChannelBean) {

    }

    /**
     * The list is cleared and never filled here, so the view always receives an empty list.
     */
    override fun getChannel() {
        channelList.clear()
        payView?.setChannelList(channelList)
    }

    private val channelList = mutableListOf<ChannelBean>()

    override fun setView(qrPayView: PayContract.QrPayView) {
        this.payView = qrPayView
    }

    private var payView: PayContract.QrPayView? = null
    override fun toPay(payCallBack: PayManager.PayCallBack, num: String, channelBean: ChannelBean) {
        when (channelBean.channelId) {
            "ali" -> {
                toCreateAliPayTrade(payCallBack)
            }
            "wechat" -> {
                toCreateWeichatPayTrade()
            }
            else -> payView?.showError(ErrorRsps(arrayOf("渠道错误")))
        }

    }

    private fun toCreateAliPayTrade(payCallBack: PayManager.PayCallBack) {
        // With a null view, or a fragment that has no Activity, act is null and neither a request
        // nor an error follows.
        val act = (payView as DtBaseFragment?)?.activity
        if (act is Activity) {
            ApiService.getInstance().toCreateALiPayTrade()
                .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                    override fun onSuccess(baseRsps: BaseRsps<String>?) {
                        // The progress dialog appears only once the order response has arrived; onEnd closes it.
                        payView.let { (it as DtBaseFragment).showProgressDialog("正在创建订单……") }
                        val data = baseRsps?.data
                        if (!data.isNullOrBlank()) {
                            PayManager.alipayByTrade(payCallBack, data)
                        } else {
                            // Blank order data is shown as a toast on the Activity instead of
                            // through payView.showError.
                            act.Terror("获取订单失败^")
                        }

                    }

                    override fun onError(code: Int?, error: ErrorRsps?) {
                        payView?.showError(error)
                    }

                    override fun onEnd() {
                        super.onEnd()
                        payView.let { (it as DtBaseFragment).proDialogDismiss() }
                    }

                })
        }
    }

    private fun toCreateWeichatPayTrade() {

    }

}
