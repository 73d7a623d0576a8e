/*
 * Runs a petro card recharge payment, one request at a time. toPay stores the bean, builds the
 * call from ApiService with the channel code and enqueues it. On success the "wallet" code reports
 * success at once, and any other code hands the returned trade to PayManager.createTrade. The
 * pending call field blocks overlapping requests until onEnd or onDestroy clears it.
 */
package com.briledex.ecentm.consumer.core.rechargepetro.contract

import com.daotangbill.exlib.base.DtBaseActivity
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BasePresenterImpl
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ToPetroCardBean
import com.briledex.ecentm.consumer.model.pay.PayTradeBean
import retrofit2.Call

class RechargePresenterImpl : BasePresenterImpl(), RechargePetroContract.Presenter {

    companion object {
        private var presenter: RechargePresenterImpl? = null

        /**
         * Returns the shared instance, creating it on first use or after onDestroy has cleared it.
         */
        fun getInstance(): RechargePresenterImpl {
            if (presenter == null) {
                presenter = RechargePresenterImpl()
            }
            return presenter!!
        }
    }
    private var toPayCall: Call<BaseRsps<PayTradeBean>>? = null
    private var bean: ToPetroCardBean? = null
    private var error: ErrorRsps? = null
    override fun register(view: Any?) {
        setRegisterSet(view)
    }

    override val result: ErrorRsps?
        get() = error
    /**
     * Before any toPay has stored a bean, this returns a new empty ToPetroCardBean on each read.
     * That bean is not kept.
     */
    override val post: ToPetroCardBean
        get() = if (bean == null) ToPetroCardBean() else bean!!

    override fun toPay(view: PayManager.PayCallBack, bean: ToPetroCardBean, code:String?) {
        // A non-null call means a request is still running, so a second toPay is dropped with no
        // callback.
        if (toPayCall != null) {
            return
        }
        this.bean = bean
        // With a null code no request is made and toPayCall stays null, so a later toPay can run.
        if(code!=null){
            toPayCall = ApiService.getInstance().toPayPetroCard(bean,code)
            toPay(view,code)
        }else{
            equalToFun(view) { view.payFailure(ErrorRsps("没有当前渠道")) }
        }

    }

    private fun toPay(view: PayManager.PayCallBack,code:String) {
        toPayCall?.enqueue(object:BaseCallBack<BaseRsps<PayTradeBean>>(){
            override fun onSuccess(baseRsps: BaseRsps<PayTradeBean>?) {
                if(view is DtBaseActivity){
                    equalToFun(view) { (view as DtBaseActivity).proDialogDismiss() }
                }
                // For "wallet" the response data is never read. For any other code the data must
                // be non-null to create the trade, or failure is reported instead.
                if(code == "wallet"){
                    equalToFun(view) { view.paySuccess() }
                }else {
                    val bean = baseRsps?.data
                    if(bean != null) {
                        PayManager.createTrade(view,bean,code)
                    }else{
                        equalToFun(view) { view.payFailure(ErrorRsps("创建订单失败")) }
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                equalToFun(view) { view.payFailure(s) }
            }

            // Clearing the field here is what lets the next toPay go through.
            override fun onEnd() {
                super.onEnd()
                toPayCall = null
            }
        })
    }

    /**
     * Cancels any pending request and drops the shared instance. After this, getInstance returns a
     * fresh presenter with no stored bean.
     */
    override fun onDestroy() {
        toPayCall?.cancel()
        toPayCall = null
        presenter = null
    }

    override fun onCreate() {

    }
}
