/*
 * Starts a payment for a POS device through one of two API endpoints and reports the outcome to a
 * PayManager.PayCallBack. The public toPay stores the device bean and builds the Retrofit call,
 * then the private toPay enqueues it and routes success or error to the view. Only one request
 * runs at a time, because toPayCall stays set until onEnd or onDestroy clears it. The companion
 * keeps one shared instance, which getInstance creates lazily and onDestroy drops after cancelling
 * any pending call.
 */
package com.briledex.ecentm.consumer.core.pospay.contract

import com.daotangbill.exlib.base.DtBaseActivity
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BasePresenterImpl
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.rechargepetro.contract.PayPosPresenter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pay.PayTradeBean
import com.briledex.ecentm.consumer.model.pojo.PosDevicesInfoBean
import retrofit2.Call

class PayPosPresenterImpl : BasePresenterImpl(), PayPosPresenter {
    private var bean: PosDevicesInfoBean? = null
    private var error: ErrorRsps? = null
    override val result: ErrorRsps? get() = error
    /**
     * Falls back to a fresh PosDevicesInfoBean when no bean has been stored yet, so callers never
     * get null.
     */
    override val post: PosDevicesInfoBean get() = bean ?: PosDevicesInfoBean()

    private var toPayCall: Call<BaseRsps<PayTradeBean>>? = null

    override fun register(view: Any?) {
        setRegisterSet(view)
    }

    override fun toPay(view: PayManager.PayCallBack, bean: PosDevicesInfoBean, code: String?, fromType: Int) {
        // While a request is in flight, further calls return silently without any callback.
        if (toPayCall != null) return
        this.bean = bean
        // With a null code no call is built and failure is reported, though the bean has already
        // been stored.
        code?.let { appCode ->
            toPayCall =
                if (fromType == fromType_LKL) {
                    ApiService.getInstance().toPayLklPosDevice(bean, appCode)
                } else {
                    ApiService.getInstance().toPayFlmPosDevice(bean, appCode)
                }
            toPay(view, appCode)
        } ?: run {
            equalToFun(view) { view.payFailure(ErrorRsps(arrayOf("没有当前渠道"))) }
        }
    }

    private fun toPay(view: PayManager.PayCallBack, code: String) {
        toPayCall?.enqueue(object : BaseCallBack<BaseRsps<PayTradeBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<PayTradeBean>?) {
                if (view is DtBaseActivity) equalToFun(view) { view.proDialogDismiss() }
                // For "wallet" success needs no response data; other codes must get data to create
                // a trade through PayManager, else failure is reported.
                if (code == "wallet") {
                    equalToFun(view) { view.paySuccess() }
                } else baseRsps?.data?.let { bean ->
                    PayManager.createTrade(view, bean, code)
                } ?: run {
                    equalToFun(view) { view.payFailure(ErrorRsps(arrayOf("创建订单失败"))) }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                equalToFun(view) { view.payFailure(s) }
            }

            override fun onEnd() {
                super.onEnd()
                // Clearing the call here lets the guard in the public toPay accept the next
                // request.
                toPayCall = null
            }
        })
    }

    override fun onCreate() {

    }

    override fun onDestroy() {
        toPayCall?.cancel()
        toPayCall = null
        // Dropping the shared instance makes the next getInstance build a new presenter.
        presenter = null
    }

    companion object {
        val fromType_LKL = 0
        val fromType_FLM = 1
        private var presenter: PayPosPresenterImpl? = null
        fun getInstance(): PayPosPresenterImpl =
            presenter ?: PayPosPresenterImpl().apply {
                presenter = this
            }
    }
}
