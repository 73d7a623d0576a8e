/*
 * Holds the LifePayBean shared by the payment screens and runs at most one pay request at a time.
 * toPay with a code builds the request from ApiService and sends it; a null code reports failure
 * at once. On success the wallet code reports paySuccess directly, while other codes hand the
 * returned trade data to PayManager.createTrade. onEnd clears the stored call so a new payment can
 * start, and onDestroy cancels any pending one.
 */
package com.briledex.ecentm.consumer.core.paylife.contract

import com.daotangbill.exlib.base.DtBaseActivity
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BasePresenterImpl
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.LifePayBean
import com.briledex.ecentm.consumer.model.pay.PayTradeBean

import retrofit2.Call

class PayLifePresenterImpl : BasePresenterImpl(), PayLifeContract.PayLifePresenter {

    /**
     * Null until onCreate; info() throws before then.
     */
    private var lifeInfo: LifePayBean? = null
    /**
     * Non-null while a request is in flight; toPay uses it as its guard.
     */
    private var ToPayCall: Call<BaseRsps<PayTradeBean>>? = null

    override fun getList() {

    }

    override fun register(view: Any?) {
        setRegisterSet(view)
    }

    override fun toPay(view: PayManager.PayCallBack, bean:LifePayBean, code: String?) {
        // A second call while one is pending returns silently and gives the view no callback.
        if (ToPayCall != null) return
        if (code != null) {
            // The call is stored before the private overload runs, because that overload enqueues
            // the field.
            ToPayCall = ApiService.getInstance().toPayLife(bean, code)
            toPay(view, code)
        } else {
            equalToFun(view) {
                view.payFailure(ErrorRsps("没有当前渠道"))
            }
        }
    }

    /**
     * Sends the pending pay call and reports the result to the view.
     */
    private fun toPay(view: PayManager.PayCallBack, code: String) {

        ToPayCall?.enqueue(object : BaseCallBack<BaseRsps<PayTradeBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<PayTradeBean>?) {
                // The progress dialog is dismissed only when the callback is a DtBaseActivity.
                when (view) {
                    is DtBaseActivity -> equalToFun(view) { view.proDialogDismiss() }
                }
                        // The wallet channel needs no trade data, so success is reported right
                        // away.
                        if (code == "wallet") {
                            equalToFun(view) {
                                view.paySuccess()
                            }
                        } else {
                            val data = baseRsps?.data
                            // With no trade data returned, the order counts as failed.
                            when (data) {
                                null -> equalToFun(view) {
                                    view.payFailure(ErrorRsps(arrayOf("创建订单失败")))
                                }
                                else -> PayManager.createTrade(view, data, code)
                            }
                        }

                    }
            override fun onError(code: Int?, s: ErrorRsps?) {
                equalToFun(view) {
                    view.payFailure(s)
                }
            }

            // Clearing the field here reopens the guard in toPay.
            override fun onEnd() {
                super.onEnd()
                ToPayCall = null
            }

        })
    }

    override fun onCreate() {
        lifeInfo = LifePayBean()
    }

    override fun info(): LifePayBean {
        if (lifeInfo != null) {
            return lifeInfo!!
        } else {
            // error() throws IllegalStateException with this message.
            error("没有 生活信息")
        }
    }

    override fun onDestroy() {
        // Cancels the pending request and unregisters the view.
        ToPayCall?.cancel()
        ToPayCall = null
        setRegisterSet(null)
    }
}
