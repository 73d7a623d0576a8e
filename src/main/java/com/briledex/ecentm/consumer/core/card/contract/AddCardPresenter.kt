package com.briledex.ecentm.consumer.core.card.contract

import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BasePresenterImpl
import com.briledex.ecentm.consumer.model.api.AddBankBean
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BindCardInfo

import retrofit2.Call

/**
 * Each request keeps its call in a field so a second tap while it is pending is ignored; the field
 * is cleared when the request ends.
 */
class AddCardPresenter : BasePresenterImpl(),BindCardContract.BindPresenter{


    /**
     * One bean for the whole presenter: getCardInfo hands out this instance, and the SMS and bind
     * requests send it as filled in.
     */
    private val info : AddBankBean = AddBankBean()

    override fun onCreate() {

    }

    override fun register(view: Any?) {
        registerSet = view
    }

    override fun getCardInfo(): AddBankBean {
        return info
    }

    internal var identCall: Call<BaseRsps<BindCardInfo>>? = null

    override fun toGetInfo(view: BindCardContract.BindView?) {
        // A non-null identCall means a request is still pending, so repeat calls do nothing.
        if (identCall!=null){
            return
        }

        identCall = ApiService.getInstance().toGetIdent()
        identCall?.enqueue(object : BaseCallBack<BaseRsps<BindCardInfo>>(){
            override fun onSuccess(baseRsps: BaseRsps<BindCardInfo>?) {
                equalToFun(view){
                    view?.InfoSuccess(baseRsps?.data)
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                equalToFun(view){
                    view?.toError(s)
                }
            }

            override fun onEnd() {
                super.onEnd()
                identCall?.cancel()
                identCall = null
            }

            override fun onFailure(call: Call<BaseRsps<BindCardInfo>>?, t: Throwable?) {
                // A failure after the call was cancelled is not shown as a network error.
                if (call?.isCanceled != true){
                    equalToFun(view){
                        view?.netError()
                    }
                }

                // Runs the cleanup here so identCall is reset after a failure and a later
                // toGetInfo can retry.
                onEnd()
            }

        })

    }

    //获取验证码
    private var getSmsCall: Call<BaseRsps<String>>? = null

    override fun toGetSms(view: BindCardContract.BindView?, isDebit: Boolean) {
        if (getSmsCall!=null){
            return
        }

        // isDebit picks the debit-card SMS endpoint; both send the same info bean.
        getSmsCall = if (isDebit){
            ApiService.getInstance().getDebitBankCardSms(info)
        }else{
            ApiService.getInstance().getBankCardSms(info)
        }

        getSmsCall?.enqueue(object : BaseCallBack<BaseRsps<String>>(){
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                equalToFun(view){
                    view?.smsSuccess()
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                equalToFun(view){
                    view?.smsError(s)
                }
            }

            override fun onEnd() {
                super.onEnd()
                // Clearing the handle lets the next toGetSms send again.
                getSmsCall = null
            }

        })

    }



    //绑定银行
    internal var bindCall: Call<BaseRsps<String>>? = null
    override fun toBindCard(view: BindCardContract.BindView?, isDebit: Boolean) {
        if (bindCall!=null){
            return
        }
        // Same split as toGetSms: the card type must match the one the code was requested for.
        bindCall = if (isDebit){
            ApiService.getInstance().checkDebitBankCardSms(info)
        }else{
            ApiService.getInstance().checkBankCardSms(info)
        }

        bindCall?.enqueue(object : BaseCallBack<BaseRsps<String>>(){
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
               equalToFun(view){
                   view?.bindCardSuccess()
               }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                equalToFun(view){
                    view?.toError(s)
                }
            }

            override fun onEnd() {
                super.onEnd()
                bindCall = null
            }

        })

    }


    override fun toCheckPsw(view: BindCardContract.BindView?) {
        ApiService.getInstance().hasPayPsw().enqueue(object : BaseCallBack<BaseRsps<String>>(){
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                equalToFun(view){
                    // Only "S" counts as a password being set; null data becomes "" and leads to
                    // toPsw.
                    if ((baseRsps?.data ?: "")!="S"){
                        view?.toPsw()
                    }else{
                        view?.hasPsw()
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                equalToFun(view){
                    view?.checkPswError()
                }
            }

        })
    }

    /**
     * Handles are nulled after cancel so the guards in toGetSms and toBindCard no longer block new
     * requests.
     */
    override fun onDestroy() {
        getSmsCall?.cancel()
        getSmsCall = null

        bindCall?.cancel()
        bindCall = null

    }

}
