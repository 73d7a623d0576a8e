/*
 * Drives a cash-out payment flow against ApiService: it loads channels and bank cards, checks the
 * chosen channel, starts the cash-out, runs channel-specific card setup, SMS sending and checking
 * and password submission, and can fetch a web payment page. These steps read the one shared
 * CashoutBean and the selected ChannelBean, whose code picks the endpoint and request body in each
 * step's when block. Each request is held in its own Call field, which acts as a guard against a
 * second concurrent request and is cleared in onEnd; onDestroy cancels the pending ones. Results
 * go either to the container set by setAct or to the view passed in, the latter mostly only while
 * that view is the one given to register. The last reply of the SMS check, password and web steps
 * is kept and exposed as failure.
 */
package com.briledex.ecentm.consumer.core.pay.contract

import android.support.v4.app.Fragment
import com.daotangbill.exlib.commons.logger.Lerror
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.CashoutBean
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.model.pojo.CashoutIndexBean
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.model.pojo.CashoutStartBean
import com.briledex.ecentm.consumer.model.pojo.UserBean
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call

/**
 * Implements PayContract.Presenter; the selected channel and card, the fetched lists and the last
 * reply live only in this instance.
 */
class QuickPayPresenter:PayContract.Presenter {
    /**
     * A Call field is non-null only while its request is pending, and the matching method returns
     * early while it is set, so repeated taps do not send duplicates; onEnd sets it back to null
     * to let the next request through.
     */
    private var getInfoCall: Call<BaseRsps<CashoutIndexBean>>? = null
    private var addParamsCall: Call<BaseRsps<CashoutStartBean>>? = null
    private var addParamsCallWC1: Call<BaseRsps<String>>? = null
    private var firstUserCall: Call<BaseRsps<String>>? = null
    private var sendSmsCall: Call<BaseRsps<String>>? = null
    private var checkSmsCall: Call<BaseRsps<String>>? = null
    private var payCashoutCall: Call<BaseRsps<String>>? = null
    private var payWebCahoutCall: Call<BaseRsps<Map<String,String>>>? = null
    /**
     * Last reply of the SMS check, password or web step: the ErrorRsps from onError, or a bean
     * carrying msg and rc of a success. Read through failure.
     */
    private var errorBean: ErrorRsps? = null
    private var getUserCardsCall: Call<BaseRsps<CashoutIndexBean>>? = null
    private var getUserChannelsCall: Call<BaseRsps<List<ChannelBean>>>? = null
    private var checkChannel: Call<BaseRsps<String>>? = null

    /**
     * One mutable bean shared by all steps. The UI fills it through cashoutBean and each
     * request serialises it or copies from it.
     */
    private val cashout = CashoutBean()
    private var userBean: UserBean? = null
    private var channelBean: ChannelBean? = null
    private var indexBean: CashoutIndexBean? = null
    /**
     * Filled by toGetInfo and getUserChannels; its content is replaced as a whole, never merged
     * with an earlier reply.
     */
    override val channelList = ArrayList<ChannelBean>()
    /**
     * Result of addParams, exposed as checkBack; getWebContent reads its payurl for the wc1
     * channel.
     */
    private var mCashoutStart:CashoutStartBean? = null

    /**
     * Cards from toGetInfo or toGetUserCards; bankCard falls back to its first entry when nothing
     * is selected.
     */
    private val mCardList = ArrayList<BankBean>()
    private var selectBankCard: BankBean? = null


    private var container:PayContract.PayContainer? = null
    /**
     * Only the object passed to register gets results routed through equalToFun, so registering
     * another fragment silences the callbacks of the previous one.
     */
    private var registerSet:Any? = null

    override fun setAct(view: PayContract.PayContainer?) {
        container = view
    }

    override fun register(fragment: Fragment?) {
        registerSet = fragment
    }

    // Runs the callback only while the given view is the registered one
    private fun <T>equalToFun(set: T,function: (set: T?) -> Unit) {
        // Example: if fragment A was registered and then B, a reply to a request started with A is
        // dropped. With nothing registered, every reply routed here is dropped.
        if (registerSet != null && registerSet == set){
            function(set)
        }
    }

    override val cashoutBean: CashoutBean get() = cashout

    /**
     * Setting a card also pushes it to the container; reading picks the first listed card if none
     * was set.
     */
    override var bankCard: BankBean?
    set(bankBean) {
        selectBankCard = bankBean
        container?.setCard(selectBankCard)
    }

    get() {
        // With an empty list this stays null, so the next read tries the list again.
        if (selectBankCard == null){
            selectBankCard = mCardList.firstOrNull()
        }
        return selectBankCard
    }

    override val failure: ErrorRsps? get() {
        return errorBean
    }

    override val bankCardList: MutableList<BankBean> get() = mCardList

    override fun onCreate() {
    }

    override fun setUser(userBean: UserBean) {
        this.userBean = userBean
    }

    /**
     * Cancels the pending requests and clears their fields, so the guards at the top of the
     * request methods are released.
     */
    override fun onDestroy() {
        getInfoCall?.cancel()
        getInfoCall = null
        addParamsCall?.cancel()
        addParamsCall = null
        firstUserCall?.cancel()
        firstUserCall = null
        sendSmsCall?.cancel()
        sendSmsCall = null
        checkSmsCall?.cancel()
        checkSmsCall = null
        payCashoutCall?.cancel()
        payCashoutCall = null
        payWebCahoutCall?.cancel()
        payWebCahoutCall = null
        getUserCardsCall?.cancel()
        getUserCardsCall = null
        getUserChannelsCall?.cancel()
        getUserChannelsCall = null
        checkChannel?.cancel()
        checkChannel = null
    }

    /**
     * Overload picked by the argument's declared type: a ChannelView loads the full cash-out
     * index, a BankCardsView only the card list.
     */
    override fun initCard(view: PayContract.ChannelView?) {
        toGetInfo(view)
    }

    override fun initCard(view: PayContract.BankCardsView?) {
        toGetUserCards(view)
    }

    private fun toGetInfo(view: PayContract.ChannelView?) {
        if (getInfoCall != null) return
        getInfoCall = ApiService.getInstance().getCashoutInit()
        getInfoCall?.enqueue(object : BaseCallBack<BaseRsps<CashoutIndexBean>>(){
            override fun onError(code: Int?, rsps: ErrorRsps?) {
                equalToFun(view){ it?.initView(null) }
            }

            override fun onSuccess(rsps: BaseRsps<CashoutIndexBean>?) {
                rsps?.data?.let {
                    indexBean = it
                    // Channels are replaced only when the reply has some; otherwise the container
                    // is told there is none and the old list stays.
                    if (!it.cashout_channe.isNullOrEmpty()) {
                        channelList.clear()
                        channelList.addAll(rsps.data.cashout_channe!!)
                        // A channel chosen earlier is kept; otherwise the first one is selected
                        // through the channel setter, which also tells the container.
                        if (channelBean == null){
                            channel = it.cashout_channe!!.get(0)
                        }
                    }else{
                        container?.setChannel(null)
                    }

                    rsps.data?.let {
                        // The card list is replaced only when the reply carries credit_card; a
                        // null list keeps the old cards.
                        it.credit_card?.let { set ->
                            mCardList.clear()
                            mCardList.addAll(rsps.data.credit_card)
                        }

                    }


                    equalToFun(view){ it?.initView(rsps.data) }
                }

            }

            override fun onFailure(call: Call<BaseRsps<CashoutIndexBean>>?, t: Throwable?) {
                // A cancelled call, such as one stopped by onDestroy, reports nothing; other
                // failures reach only views that are also UnionpayView. onEnd is called here so
                // the guard field is released.
                if (call != null && call.isCanceled){
                }else{
                    if (view is PayContract.UnionpayView) {
                        equalToFun(view) { view.netError() }
                    }
                }
                onEnd()
            }

            override fun onEnd() {
                super.onEnd()
                getInfoCall = null
            }
        } )
    }

    private fun toGetUserCards(view: PayContract.BankCardsView?) {
        if (getUserCardsCall != null) return
        getUserCardsCall = ApiService.getInstance().getCashoutBankcards()
        getUserCardsCall?.enqueue(object : BaseCallBack<BaseRsps<CashoutIndexBean>>(){
            override fun onError(code: Int?, rsps: ErrorRsps?) {
                equalToFun(view){ it?.initBankCards() }
            }

            override fun onSuccess(rsps: BaseRsps<CashoutIndexBean>?) {
                // A reply without credit_card keeps the old list, but the view is still told to
                // redraw its cards.
                rsps?.data?.credit_card?.let {
                    mCardList.clear()
                    mCardList.addAll(it)
                }
                equalToFun(view){ it?.initBankCards() }
            }

            override fun onEnd() {
                super.onEnd()
                getUserCardsCall = null
            }
        } )
    }

    /**
     * Unlike toGetInfo, this reports to the container instead of a passed view, and the list
     * depends on the card and price given.
     */
    override fun getUserChannels(bankCardId: String, price: Int) {
        if (getUserChannelsCall != null) return
        getUserChannelsCall = ApiService.getInstance().getCashoutChannels(bankCardId, price)
        getUserChannelsCall?.enqueue(object :BaseCallBack<BaseRsps<List<ChannelBean>>>(){
            override fun onError(code: Int?, rsps: ErrorRsps?) {
                container?.showChannel(false, rsps)
            }

            override fun onSuccess(rsps: BaseRsps<List<ChannelBean>>?) {
                // Cleared before the reply is checked, so a null or empty reply leaves no
                // channels; the container is told there is none while channelBean keeps its old
                // value.
                channelList.clear()
                if (rsps?.data != null && rsps.data!!.isNotEmpty()){
                    channelList.addAll(rsps.data!!)
                    if (channelBean == null) channel = rsps.data!!.get(0)
                    container?.showChannel(true, null)
                }else{
                    container?.setChannel(null)
                    container?.noChannel()
                }
            }

            override fun onEnd() {
                super.onEnd()
                getUserChannelsCall = null
            }
        })
    }

    override fun checkChannel() {
        // A newer check cancels the pending one, so only the result for the latest selection
        // reaches the container.
        if (checkChannel != null){
            checkChannel?.cancel()
            checkChannel = null
        }
        // The channel id is copied into the shared bean before serialising, so the body reflects
        // the current selection.
        cashout.channelId = channelBean?.channelId
        val body = getBody(cashout)
        checkChannel = ApiService.getInstance().getCashoutcheck(body)
        checkChannel?.enqueue(object:BaseCallBack<BaseRsps<String>>(){
            override fun onError(code: Int?, rsps: ErrorRsps?) {
                container?.channelAvailable(false, rsps)
            }

            override fun onSuccess(rsps: BaseRsps<String>?) {
                container?.channelAvailable(true, null)
            }
        })
    }

    override val checkBack get() = mCashoutStart

    override fun addParams(view: PayContract.ChannelView?) {
        if (addParamsCall != null) return
        val body = getBody(cashout)
        // The progress dialog is shown only when the view is a BaseActivity; onEnd dismisses it
        // the same way.
        if (view is BaseActivity) view.showProgressDialog()
        // Needs a selected channel with a code; with none, the !! throws before any request is
        // made.
        addParamsCall = ApiService.getInstance().cashoutStart(channelBean?.code!!, body)
        addParamsCall?.enqueue(object :BaseCallBack<BaseRsps<CashoutStartBean>>(){
            override fun onError(code: Int?, rsps: ErrorRsps?) {
                view?.paramsError(rsps)
            }

            override fun onSuccess(rsps: BaseRsps<CashoutStartBean>?) {
                // Stored so checkBack and getWebContent can use the start result later.
                this@QuickPayPresenter.mCashoutStart = rsps?.data
                Lerror(this,"cashoutStart mCashoutStart = baseRsps?.data："+mCashoutStart?.ToString())
                view?.paramsSuccess(rsps?.data)
            }

            override fun onEnd() {
                super.onEnd()
                (view as? BaseActivity)?.proDialogDismiss()
                addParamsCall = null
            }
        })
    }

    override fun toFirstInitCard(view: PayContract.FirstUseCardView?) {
        if (firstUserCall != null) return
        // hm1 has no first-use step and returns; hs1 and hsc4 post the whole shared bean; any
        // other code reports the error straight to the view, bypassing equalToFun, and leaves
        // firstUserCall null so the enqueue below does nothing.
        when(channelBean?.code){
            "hm1"-> return
            "hs1","hsc4" -> {
                val body = getBody(cashout)
                firstUserCall = ApiService.getInstance().firstUsedInit(channelBean?.code!!,body)
            }
            else -> view?.firstAddError(ErrorRsps(arrayOf(AppManager.getInstance().getString(R.string.tip_no_such_channel))))
        }
        firstUserCall?.enqueue(object : BaseCallBack<BaseRsps<String>>(){
            override fun onError(code: Int?, rsps: ErrorRsps?) {
                equalToFun(view) { it?.firstAddError(rsps) }
            }

            override fun onSuccess(rsps: BaseRsps<String>?) {
                equalToFun(view) { it?.firstAddSuccess() }
            }

            // Non-cancelled failures are reported with the same message as an unknown channel;
            // onEnd is called so the guard is released.
            override fun onFailure(call: Call<BaseRsps<String>>?, t: Throwable?) {
                if (call != null && call.isCanceled){
                }else{
                    equalToFun(view) { it?.firstAddError(ErrorRsps(AppManager.getInstance().getString(R.string.tip_no_such_channel))) }
                }
                onEnd()
            }

            override fun onEnd() {
                super.onEnd()
                firstUserCall = null
            }
        })
    }

    override fun toSendSms(view: PayContract.SmsView?) {
        if (sendSmsCall != null) return
        // The first group posts the whole shared bean; hs1 tells the view it cannot resend and
        // stops; hsc4 uses the resend endpoint with only the channel code; other codes return
        // without any callback.
        when(channelBean?.code){
            "hk1","hm1","wf1","xm1","zm1","wc13" -> {
                val body = getBody(cashout)
                sendSmsCall = ApiService.getInstance().toSendPaySMS(channelBean?.code!!,body)
            }
            "hs1" -> {
                equalToFun(view) { it?.smsError(ErrorRsps(arrayOf("当前通道不支持再次发送短信，如果你没有收到短信验证码或者忘记短信验证码请重新开始"))) }
                return
            }
            //只调用重发发验证码
            "hsc4" -> {
                sendSmsCall = ApiService.getInstance().toReSendSms(channelBean?.code!!)
            }
            else -> return
        }
        sendSmsCall?.enqueue(object : BaseCallBack<BaseRsps<String>>(){
            override fun onError(code: Int?, rsps: ErrorRsps?) {
                equalToFun(view) { it?.smsError(rsps) }
            }

            override fun onSuccess(rsps: BaseRsps<String>?) {
                equalToFun(view) { it?.smsSuccess() }
            }

            override fun onEnd() {
                super.onEnd()
                sendSmsCall = null
            }
        })
    }

    override fun toCheckSms(view: PayContract.SmsView?) {
        if (checkSmsCall != null) return
        // Without a selected channel nothing is sent and no callback runs.
        val code = channelBean?.code ?: return
        // hk1, hm1, wf1 and xm1, zm1, wc13 post the whole shared bean to the SMS check endpoint;
        // hs1 and hsc4 go to toCashoutPayWithSms instead.
        when(code){
            "hk1","hm1","wf1" -> {
                val body = getBody(cashout)
                checkSmsCall = ApiService.getInstance().toCheckPaySms(code,body)
            }
            "hs1","hsc4" -> {
                //这里只需要提交验证码，不提交密码
                val temp = CashoutBean().apply {
                    this.code = cashout.code
                }
                // The body is a new bean with only the SMS code copied in, so none of the shared
                // bean's other values are sent.
                val body = getBody(temp)
                checkSmsCall = ApiService.getInstance().toCashoutPayWithSms(code,body)
            }
            "xm1", "zm1", "wc13" -> {
                val body = getBody(cashout)
                checkSmsCall = ApiService.getInstance().toCheckPaySms(code,body)
            }
            else -> {
                equalToFun(view) { it?.smsError(ErrorRsps(arrayOf(AppManager.getInstance().getString(R.string.tip_no_such_channel)))) }
                return
            }
        }
        checkSmsCall?.enqueue(object : BaseCallBack<BaseRsps<String>>(){
            override fun onError(code: Int?, rsps: ErrorRsps?) {
                // Kept so that failure can return the last failure after the view is told.
                this@QuickPayPresenter.errorBean = rsps
                equalToFun(view) { it?.checkSmsError(rsps) }
            }

            override fun onSuccess(rsps: BaseRsps<String>?) {
                // On success errorBean is reused or created and given the server's msg and rc.
                // failure then returns the success reply as well.
                errorBean = if (errorBean == null) ErrorRsps() else errorBean
                errorBean?.msg = rsps?.msg
                errorBean?.rc = rsps?.rc
                equalToFun(view) { it?.checkSmsSuccess() }
            }

            // A non-cancelled failure becomes an ErrorRsps with a fixed message, so checkSmsError
            // gets a non-null bean here; its rc keeps whatever the reused bean held before.
            override fun onFailure(call: Call<BaseRsps<String>>?, t: Throwable?) {
                if (call != null && call.isCanceled){
                }else{
                    errorBean = if (errorBean == null) ErrorRsps() else errorBean
                    Lerror("渠道-{$code}的 短信验证错误，$t")
                    errorBean?.msg = arrayOf("X001:连接服务器超时")
                    equalToFun(view) { it?.checkSmsError(errorBean) }
                    onEnd()
                }
            }

            override fun onEnd() {
                super.onEnd()
                checkSmsCall = null
            }
        })
    }

    override fun toPayCashout(view: PayContract.PswView?, stringBuffer: StringBuffer) {
        // Cleared before the guard, so failure returns null until this attempt answers, even when
        // an earlier request is still running.
        errorBean = null
        if (payCashoutCall != null) return
        val code = channelBean?.code ?: return
        when(code){
            "hk1","hk2","hm1","wf1" -> {
                // For these codes the password goes as a plain string argument, not inside a JSON
                // body.
                payCashoutCall = ApiService.getInstance().toCashoutPay(code,stringBuffer.toString())
            }
            "hs1","hsc4" -> {
                // The password is also kept in the shared bean, so later requests that serialise
                // cashout carry it.
                cashout.payPwd = stringBuffer.toString()
                val temp = CashoutBean().apply {
                    this.payPwd = cashout.payPwd
                }
                val body = getBody(temp)
                payCashoutCall = ApiService.getInstance().toCashoutPsw(code,body)
            }
            "xm1", "zm1", "wc13" -> {
                // xm1, zm1 and wc13 send the SMS code and the password together, to the endpoint
                // that toCheckSms uses for hs1 and hsc4.
                cashout.payPwd = stringBuffer.toString()
                val temp = CashoutBean().apply {
                    this.code = cashout.code
                    this.payPwd = cashout.payPwd
                }
                val body = getBody(temp)
                payCashoutCall = ApiService.getInstance().toCashoutPayWithSms(code,body)
            }
            else -> {view?.pswError(ErrorRsps("$code: "+AppManager.getInstance().getString(R.string.tip_no_such_channel))); return}
        }
        payCashoutCall?.enqueue(object :BaseCallBack<BaseRsps<String>>(){
            override fun onError(code: Int?, rsps: ErrorRsps?) {
                errorBean = rsps
                equalToFun(view) { view?.pswError(rsps) }
            }

            override fun onSuccess(rsps: BaseRsps<String>?) {
                // As in toCheckSms, a success reply is stored in errorBean so failure can hand its
                // msg and rc to the caller.
                errorBean = if (errorBean == null) ErrorRsps() else errorBean
                errorBean?.msg = rsps?.msg
                errorBean?.rc = rsps?.rc
                equalToFun(view) { view?.pswSuccess() }
            }

            override fun onFailure(call: Call<BaseRsps<String>>?, t: Throwable?) {
                if (call != null && call.isCanceled){
                }else{
                    errorBean = if (errorBean == null) ErrorRsps() else errorBean

                    errorBean?.msg = arrayOf("X001:连接服务器超时")
                    // The view only gets netError; the fixed message is left in errorBean for
                    // failure.
                    equalToFun(view) { view?.netError() }
                }
                onEnd()
            }

            override fun onEnd() {
                super.onEnd()
                payCashoutCall = null
            }
        })
    }

    override fun getWebContent(view: PayContract.PayWebView?, stringBuffer: StringBuffer?) {
        Lerror(this, "getWebContent=========channelBean?.code=${channelBean?.code}")
        Lerror(this, "getWebContent=========getCheckBack()?.payurl=${checkBack?.payResult?.payurl}")
        // wc1 needs no request: the pay URL from the earlier addParams result goes straight to the
        // view, and is null if addParams has not succeeded.
        if (channelBean?.code == "wc1") {
            view?.getWebContentSuccess(checkBack?.payResult?.payurl)
            return
        }
        errorBean = null
        if (payWebCahoutCall != null) return
        val code = channelBean?.code ?: return
        // Other codes leave payWebCahoutCall null, so the enqueue below does nothing and the view
        // gets no callback.
        when(code){
            "hk1","hk2","hk3","hk4","hk5","hk6","hk7","hk8","hk9","hsb2","wc13" -> {
                payWebCahoutCall = ApiService.getInstance().toCashoutPayWeb(code,null)
            }
        }
        payWebCahoutCall?.enqueue(object :BaseCallBack<BaseRsps<Map<String,String>>>(){
            override fun onError(code: Int?, rsps: ErrorRsps?) {
                errorBean = rsps
                equalToFun(view) { view?.getWebContentError(rsps) }
            }

            override fun onSuccess(rsps: BaseRsps<Map<String,String>>?) {
                errorBean = if (errorBean == null) ErrorRsps() else errorBean
                errorBean?.msg = rsps?.msg
                errorBean?.rc = rsps?.rc
                // The page is the pageContent entry of the returned map; a missing key or empty
                // data gives null.
                equalToFun(view) { view?.getWebContentSuccess(rsps?.data?.get("pageContent")) }
            }

            override fun onFailure(call: Call<BaseRsps<Map<String,String>>>?, t: Throwable?) {
                if (call != null && call.isCanceled){
                }else{
                    errorBean = if (errorBean == null) ErrorRsps() else errorBean
                    errorBean?.msg = arrayOf("X001:连接服务器超时")
                    equalToFun(view) { view?.getWebContentError(errorBean) }
                }
                onEnd()
            }

            override fun onEnd() {
                super.onEnd()
                payWebCahoutCall = null
            }
        })
    }

    /**
     * Setting a channel also pushes it to the container; the request methods read its code to
     * choose their endpoint.
     */
    override var channel: ChannelBean?
    get() = channelBean
    set(channelBean) {
        this.channelBean = channelBean
        container?.setChannel(this.channelBean)
    }

    override fun getUser(): UserBean? = userBean

    /**
     * Serialises a bean with a new Gson instance as UTF-8 JSON; with Gson's default settings,
     * fields that are null are left out of the body.
     */
    private fun getBody(bean:CashoutBean): RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))

}
