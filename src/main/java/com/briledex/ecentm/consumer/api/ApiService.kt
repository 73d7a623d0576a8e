/*
 * Builds every HTTP request the consumer app makes and hands each one back as an unsent Retrofit
 * Call. Each method turns its arguments into one of four inputs: a bean serialized to UTF-8 JSON
 * with a fresh Gson, an OkHttp FormBody of url-encoded fields, a short JSON string written by
 * template, or values and caller-built RequestBody objects passed straight to the Api proxy. The
 * only state is three Api proxies. They are created together in init the first time the singleton
 * is requested, and all later calls share them. Callers must enqueue or execute the returned Call
 * themselves, and because a Retrofit Call runs only once, a retry needs clone().
 */
package com.briledex.ecentm.consumer.api

import android.support.annotation.Keep

import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.core.home.bean.NewHomeBean
import com.briledex.ecentm.consumer.core.message.view.MsgBean
import com.briledex.ecentm.consumer.core.message.view.MsgCountBean
import com.briledex.ecentm.consumer.core.pospayfreemy.model.ActiveTaskBean
import com.briledex.ecentm.consumer.core.seller.event.MerchantBanknameBean
import com.briledex.ecentm.consumer.core.seller.event.MerchantCitynameBean
import com.briledex.ecentm.consumer.core.seller.event.MerchantInfoBean
import com.briledex.ecentm.consumer.core.seller.event.MerchantShopInfo
import com.briledex.ecentm.consumer.core.user.LoginBean
import com.briledex.ecentm.consumer.core.wallet.bean.DebitCardInfo
import com.briledex.ecentm.consumer.core.wallet.bean.RequestCardBean
import com.briledex.ecentm.consumer.model.api.AddBankBean
import com.briledex.ecentm.consumer.model.api.BackMsgBean
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.CashoutBean
import com.briledex.ecentm.consumer.model.api.ChangeUserBean
import com.briledex.ecentm.consumer.model.api.DelateOrderInfo
import com.briledex.ecentm.consumer.model.api.DeliverOrderBean
import com.briledex.ecentm.consumer.model.api.DeliverPersonBean
import com.briledex.ecentm.consumer.model.api.DeliverPriceBean
import com.briledex.ecentm.consumer.model.api.DeliverRequestOrderBean
import com.briledex.ecentm.consumer.model.api.FindPswBean
import com.briledex.ecentm.consumer.model.api.FlowRechagerBean
import com.briledex.ecentm.consumer.model.api.ItemVedioCardDoBean
import com.briledex.ecentm.consumer.model.api.LifeListBean
import com.briledex.ecentm.consumer.model.api.LifePayBean
import com.briledex.ecentm.consumer.model.api.PayPswBean
import com.briledex.ecentm.consumer.model.api.PetroCardRechargeBean
import com.briledex.ecentm.consumer.model.api.PostBean
import com.briledex.ecentm.consumer.model.api.PostGiftBean
import com.briledex.ecentm.consumer.model.api.ProviceCityBean
import com.briledex.ecentm.consumer.model.api.PswBean
import com.briledex.ecentm.consumer.model.api.PushBean
import com.briledex.ecentm.consumer.model.api.RealBean
import com.briledex.ecentm.consumer.model.api.StreamPostBean
import com.briledex.ecentm.consumer.model.api.ToGetProfitTipsBean
import com.briledex.ecentm.consumer.model.api.ToGetRedPacketQABean
import com.briledex.ecentm.consumer.model.api.ToLklCashoutBean
import com.briledex.ecentm.consumer.model.api.ToPayVideoCardBean
import com.briledex.ecentm.consumer.model.api.ToPetroCardBean
import com.briledex.ecentm.consumer.model.api.ToRecargePhoneBean
import com.briledex.ecentm.consumer.model.api.ToUpdateRedPacketQABean
import com.briledex.ecentm.consumer.model.api.VedioCardVoBean
import com.briledex.ecentm.consumer.model.pay.PayTradeBean
import com.briledex.ecentm.consumer.model.pojo.BackDrawGoldBean
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.BindCardInfo
import com.briledex.ecentm.consumer.model.pojo.CashoutIndexBean
import com.briledex.ecentm.consumer.model.pojo.ChangeCircleBean
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.model.pojo.CheckLevelUpBean
import com.briledex.ecentm.consumer.model.pojo.CircleBean
import com.briledex.ecentm.consumer.model.pojo.CircleNumBean
import com.briledex.ecentm.consumer.model.pojo.CityBean
import com.briledex.ecentm.consumer.model.pojo.ConsumeRedpacketItemBean
import com.briledex.ecentm.consumer.model.pojo.CreditCardBean
import com.briledex.ecentm.consumer.model.pojo.CreditCardUrlBean
import com.briledex.ecentm.consumer.model.pojo.DeliverCountyBean
import com.briledex.ecentm.consumer.model.pojo.DrawGoldBean
import com.briledex.ecentm.consumer.model.pojo.DrawGoldStreamBackBean
import com.briledex.ecentm.consumer.model.pojo.EBeanBean
import com.briledex.ecentm.consumer.model.pojo.FindPswSms
import com.briledex.ecentm.consumer.model.pojo.FlmBannerStatusBean
import com.briledex.ecentm.consumer.model.pojo.FlmCheckGiftBean
import com.briledex.ecentm.consumer.model.pojo.GetRegisterBean
import com.briledex.ecentm.consumer.model.pojo.GiftBean
import com.briledex.ecentm.consumer.model.pojo.GiftDetailBean
import com.briledex.ecentm.consumer.model.pojo.InsuMyLicenseBean
import com.briledex.ecentm.consumer.model.pojo.InsuZADetailBean
import com.briledex.ecentm.consumer.model.pojo.InsuZAListBean
import com.briledex.ecentm.consumer.model.pojo.InsuZAOrderListBean
import com.briledex.ecentm.consumer.model.pojo.InsuZATypeBean
import com.briledex.ecentm.consumer.model.pojo.LevelUpBean
import com.briledex.ecentm.consumer.model.pojo.LifePayCardInfo
import com.briledex.ecentm.consumer.model.pojo.LklBranchBankBean
import com.briledex.ecentm.consumer.model.pojo.LklDeviceOrderListBean
import com.briledex.ecentm.consumer.model.pojo.LklNewOrderBean
import com.briledex.ecentm.consumer.model.pojo.LklOrderBean
import com.briledex.ecentm.consumer.model.pojo.ManagerTypeBean
import com.briledex.ecentm.consumer.model.pojo.NoticeBean
import com.briledex.ecentm.consumer.model.pojo.OssToken
import com.briledex.ecentm.consumer.model.pojo.ParentBean
import com.briledex.ecentm.consumer.model.pojo.CashoutStartBean
import com.briledex.ecentm.consumer.model.pojo.PersonSumBean
import com.briledex.ecentm.consumer.model.pojo.PetroCardRechargeSteamBean
import com.briledex.ecentm.consumer.model.pojo.PhoneRecargeBean
import com.briledex.ecentm.consumer.model.pojo.PosDevicesInfoBean
import com.briledex.ecentm.consumer.model.pojo.RechargeSteamBean
import com.briledex.ecentm.consumer.model.pojo.RedPacketListBean
import com.briledex.ecentm.consumer.model.pojo.RedPacketQAListBean
import com.briledex.ecentm.consumer.model.pojo.RegisterBean
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean
import com.briledex.ecentm.consumer.model.pojo.SellerOutBean
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.model.pojo.SonSumBean
import com.briledex.ecentm.consumer.model.pojo.StreamGoldDetailBean
import com.briledex.ecentm.consumer.model.pojo.StreamTypeBean
import com.briledex.ecentm.consumer.model.pojo.UpSellerBean
import com.briledex.ecentm.consumer.model.pojo.UpSellerTypeBean
import com.briledex.ecentm.consumer.model.pojo.UserBean
import com.briledex.ecentm.consumer.model.pojo.VersionBean
import com.briledex.ecentm.consumer.model.pojo.VideoCardRechargeSteamBean
import com.briledex.ecentm.consumer.model.pojo.WalletBean
import com.briledex.ecentm.consumer.model.pojo.WalletStateBean

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

/**
 * The private constructor means instances can only come from the companion's accessor, so every
 * caller shares the same three proxies.
 */
class ApiService private constructor() {
    //接口集
    private val mComInterface: Api
    /**
     * All three fields are typed as the same Api interface. Which field a method calls decides
     * which NetClient setup carries the request. This one serves login, logout, register,
     * regSendSMS, the four password-recovery calls, parentMobil, userBound and userRemoveBound.
     * mComInterface, declared above, serves most other calls.
     */
    private val mComInterfaceUser: Api
    /**
     * Only the four delivery methods (getGoodsPrice, creatDeliverOrder, getDeliverOrderList and
     * delateDeliverOrder) go through this proxy.
     */
    private val mComInterfaceDeliver: Api

    companion object {

        //单例实现
        private var apiService: ApiService? = null

        /**
         * Creates the single instance lazily. The first caller pays for building the three
         * proxies, and every later caller gets the stored reference back.
         */
        val instance: ApiService
            @JvmName("instance") get() {
                // The lock is taken on every access, not just the first one. Two threads racing on
                // the first call therefore cannot both construct an instance and end up holding
                // different proxies.
                synchronized(ApiService::class.java) {
                    if (ApiService.apiService == null) {
                        ApiService.apiService = ApiService()
                    }
                }
                // The !! cannot throw here. The block above has just assigned a value if none
                // existed, and nothing in the class sets apiService back to null.
                return ApiService.apiService!!
            }

        @JvmStatic
        fun getInstance() = instance
    }


    /**
     * Runs once, because the constructor is only reached through the guarded accessor. Each
     * NetClient factory supplies a Retrofit, and create() builds a proxy for the Api interface
     * from it. All three fields must be assigned here, since they are vals without initializers.
     */
    init {
        this.mComInterface = NetClient.newRetrofit().create(Api::class.java)
        this.mComInterfaceDeliver = NetClient.newRetrofitDeliver().create(Api::class.java)
        this.mComInterfaceUser = NetClient.newRetrofitUser().create(Api::class.java)
    }

    /**
     * The banner code is forwarded unchanged, and no body is built.
     */
    fun getBanner(code: String): Call<BaseRsps<List<BannerBean>>> {
        return mComInterface.getBanners(code)
    }

    fun getLifeList(): Call<BaseRsps<List<LifeListBean>>> {
        return mComInterface.getLifeList()
    }

    /**
     * The four values are sent as url-encoded form fields, in this order, through the user proxy.
     * userBound and userRemoveBound reuse the field names logtype and openid on the same proxy.
     */
    fun login(username: String, password: String, logtype: String, openid: String): Call<BaseRsps<LoginBean>> {
        val formBuilder = FormBody.Builder()
        formBuilder.add("username", username)
        formBuilder.add("password", password)
        formBuilder.add("logtype", logtype)
        formBuilder.add("openid", openid)

        val body = formBuilder.build()
        return mComInterfaceUser.login(body)
    }

    /**
     * Takes no arguments, so whatever identifies the session must come from the user proxy's own
     * client setup rather than from this call.
     */
    fun logout(): Call<BaseRsps<String>> {
        return mComInterfaceUser.logout()
    }

    /**
     * Posts a RegisterBean through the main proxy's signup3. register below posts the same bean
     * type through the user proxy instead and returns a GetRegisterBean. Gson leaves null fields
     * out by default, so unset bean fields are not sent.
     */
    fun singup(bean: RegisterBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.signup3(body)
    }

    fun register(bean: RegisterBean): Call<BaseRsps<GetRegisterBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterfaceUser.register(body)
    }

    /**
     * mobild is handed to signup1 unchanged, null included; no body is built here.
     */
    fun regSendSMS(mobild: String?): Call<BaseRsps<String>> {
        return mComInterfaceUser.signup1(mobild)
    }

    /**
     * A null bean is serialized by Gson as the JSON literal null, so the request still carries a
     * body rather than failing here.
     */
    fun regCheckSMS(bean: RegisterBean?): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.signup2(body)
    }

    /**
     * realUser uploads a RealBean and seeReal returns the same type, so a fetched bean can be
     * edited and posted back.
     */
    fun realUser(bean: RealBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.realUser(body)
    }

    fun seeReal(): Call<BaseRsps<RealBean>> {
        return mComInterface.seeReal()
    }

    fun getCashoutRoleInfo(): Call<BaseRsps<RoleCashoutBean>> {
        return mComInterface.getCashoutRoleInfo()
    }

    /**
     * Accepts the RoleCashoutBean type that getCashoutRoleInfo returns, so a fetched bean can be
     * sent back as JSON. A null bean becomes the body null.
     */
    fun getCashoutRoleSms(bean: RoleCashoutBean?): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getCashoutRoleSms(body)
    }

    /**
     * Sends the card number, phone, name and ID number as four form fields. The reply is a plain
     * string.
     */
    fun getCashoutBankName(cardNo: String, phone: String, userName: String, idNumber: String): Call<BaseRsps<String>> {
        val formBuilder = FormBody.Builder()
        formBuilder.add("cardNo", cardNo)
        formBuilder.add("phone", phone)
        formBuilder.add("userName", userName)
        formBuilder.add("idNumber", idNumber)
        val body = formBuilder.build()
        return mComInterface.getCashoutBankName(body)
    }

    /**
     * Both search values are passed to the proxy as separate arguments. lklGetBranchBankNo and
     * getMerchantBranchBankname below send similar values as form fields instead.
     */
    fun getCashoutBranchBanks(cityName: String, bankBranchName: String): Call<BaseRsps<List<LklBranchBankBean>>> {
        return mComInterface.getCashoutBranchBanks(cityName, bankBranchName)
    }

    /**
     * Forwards the code alone, with no body.
     */
    fun addCashoutRole(code: String): Call<BaseRsps<String>> {
        return mComInterface.addCashoutRole(code)
    }

    fun myShareId(): Call<BaseRsps<String>> {
        return mComInterface.myShareId()
    }

    @Keep
    fun toAddPush(token: String?): Call<BaseRsps<String>> {
        val bean = PushBean(token)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.toAddPush(body)
    }

    /**
     * All four recovery calls go through the user proxy. The three that take a FindPswBean
     * serialize the whole bean, so the fields the caller fills in decide what each step sends.
     */
    fun findPwdSendSMS(mobile: String?): Call<BaseRsps<String>> {
        return mComInterfaceUser.findPwdSendSMS(mobile)
    }

    fun findPwdCheckSMS(bean: FindPswBean): Call<BaseRsps<FindPswSms>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterfaceUser.findPwdCheckSMS(body)
    }

    fun findPwdCheckIdAndQA(bean: FindPswBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterfaceUser.findPwdCheckIdAndQA(body)
    }

    fun findPsw(bean: FindPswBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterfaceUser.findPsw(body)
    }

    fun getMerchantMenu(): Call<BaseRsps<List<UpSellerTypeBean>>> {
        return mComInterface.getMerchantMenu()
    }

    /**
     * The filter bean is posted as JSON, and the reply comes back as a SellerOutBean.
     */
    fun getMerchantList(bean: PostBean): Call<BaseRsps<SellerOutBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getMerchantList(body)
    }

    fun getMerchantInfo(id: String): Call<BaseRsps<UpSellerBean>> {
        return mComInterface.getMerchantInfo(id)
    }

    fun getMerchantdetail(id: String): Call<BaseRsps<UpSellerBean>> {
        return mComInterface.getMerchantdetail(id)
    }

    /**
     * putSeller and updateSeller post the UpSellerBean type that getMerchantInfo and
     * getMerchantdetail return, so a loaded bean can be changed and sent back. The two differ only
     * in the endpoint they call.
     */
    fun putSeller(bean: UpSellerBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.putSeller(body)
    }

    fun updateSeller(bean: UpSellerBean): Call<BaseRsps<String>> {

        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.updateSeller(body)
    }

    /**
     * Runs on the user proxy, unlike the other lookups in this class.
     */
    fun parentMobil(code: String): Call<BaseRsps<ParentBean>> {
        return mComInterfaceUser.parentMobil(code)
    }

    fun questions(): Call<BaseRsps<List<String>>> {
        return mComInterface.questions()
    }

    fun getUser(): Call<BaseRsps<UserBean>> {
        return mComInterface.getUser()
    }

    /**
     * In this group the parameter named pswBean holds different bean types. Each one is serialized
     * whole to JSON, and only its non-null fields are included.
     */
    fun changeUserInfo(pswBean: ChangeUserBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(pswBean))
        return mComInterface.changeInfo(body)
    }

    fun feedback(pswBean: BackMsgBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(pswBean))
        return mComInterface.feedback(body)
    }

    fun changeLoginPsw(pswBean: PswBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(pswBean))
        return mComInterface.changeLoginPsw(body)
    }

    /**
     * changeLoginPswSms and changePayPswSms take no arguments. They only reach their endpoints,
     * and the body-carrying change calls are separate methods.
     */
    fun changeLoginPswSms(): Call<BaseRsps<String>> {
        return mComInterface.changeLoginPswSms()
    }

    fun changePayPsw(pswBean: PayPswBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(pswBean))
        return mComInterface.changePayPsw(body)
    }

    fun changePayPswSms(): Call<BaseRsps<String>> {
        return mComInterface.changePayPswSms()
    }

    /**
     * The wrapper is named leveUp but calls the proxy's levelUp.
     */
    fun leveUp(): Call<BaseRsps<LevelUpBean>> {
        return mComInterface.levelUp()
    }

    fun checkLevelUp(): Call<BaseRsps<CheckLevelUpBean>> {
        return mComInterface.checkLevelUp()
    }

    /**
     * level is passed through, null included. The reply payload is a bare Int.
     */
    fun getCircleInfo(level: String?): Call<BaseRsps<Int>> {
        return mComInterface.getCircleInfo(level)
    }

    /**
     * Returns a PayTradeBean, the input type of alpipayTrade and wxpayTrade below. A trade created
     * here can therefore be handed straight to either one.
     */
    fun levelUpAlipay(payby: String?, level: String?): Call<BaseRsps<PayTradeBean>> {
        return mComInterface.levelUpAlipay(payby, level)
    }

    /**
     * Only tradeNo and strategy are read from the bean, and its other fields are not sent.
     * wxpayTrade sends the same pair but returns a string map instead of a string.
     */
    fun alpipayTrade(bean: PayTradeBean): Call<BaseRsps<String>> {
        return mComInterface.alipayTrade(bean.tradeNo, bean.strategy)
    }

    fun wxpayTrade(bean: PayTradeBean): Call<BaseRsps<Map<String, String>>> {
        return mComInterface.wxpayTrade(bean.tradeNo, bean.strategy)
    }

    fun getWallet(): Call<BaseRsps<WalletBean>> {
        return mComInterface.wallet()
    }

    fun getCircle(): Call<BaseRsps<CircleBean>> {
        return mComInterface.getCircle()
    }

    fun changeCircleInfo(bean: ChangeCircleBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.changeCircleInfo(body)
    }

    /**
     * The page size is fixed at 10, so page 3 is requested as page 3 with size 10. Callers cannot
     * choose the size.
     */
    fun getSubConsumers(page: Int): Call<BaseRsps<SonSumBean>> {
        return mComInterface.getSubConsumers(page, 10)
    }

    fun getSubConsumersByType(
        level: String,
        real: String?,
        active: String?,
        cash: String?,
        mobile: String?,
        page: Int?
    ): Call<BaseRsps<PersonSumBean>> {
        // The five filters and the page are forwarded as given, nulls included. Only the page size
        // of 10 is added here.
        return mComInterface.getSubConsumersByType(level, real, active, cash, mobile, page, 10)
    }

    fun getSubNumber(): Call<BaseRsps<Map<String, CircleNumBean>>> {
        return mComInterface.getSubNumber()
    }

    fun getFamilyConsumers(
        page: Int,
        level: String? = null,
        crtTime: String? = null,
        subNum: String? = null
    ): Call<BaseRsps<SonSumBean>> {
        // Thanks to the null defaults, a caller can pass just a page number. The nulls are
        // forwarded as they are, along with a fixed size of 10.
        return mComInterface.getFamilyConsumers(page, 10, level, crtTime, subNum)
    }

    fun toCreateALiPayTrade(): Call<BaseRsps<String>> {
        return mComInterface.toCreateALiPayTrade()
    }

    fun getOssToken(): Call<BaseRsps<OssToken>> {
        return mComInterface.getOssToken()
    }

    fun getCashoutInit(): Call<BaseRsps<CashoutIndexBean>> {
        return mComInterface.getCashoutInit()
    }

    /**
     * This and the cashout calls after it forward a RequestBody the caller has already built,
     * together with code where it is taken. No serialization happens here, so the format of the
     * body is entirely up to the caller.
     */
    fun getCashoutcheck(body: RequestBody): Call<BaseRsps<String>> {
        return mComInterface.getCashoutcheck(body)
    }

    fun cashoutStart(code: String, body: RequestBody): Call<BaseRsps<CashoutStartBean>> {
        return mComInterface.cashoutStart(code, body)
    }

    fun toSendPaySMS(code: String, body: RequestBody): Call<BaseRsps<String>> {
        return mComInterface.toSendPaySMS(code, body)
    }

    fun toCheckPaySms(code: String, body: RequestBody): Call<BaseRsps<String>> {
        return mComInterface.toCheckPaySms(code, body)
    }

    fun toCashoutPay(code: String, psw: String?): Call<BaseRsps<String>> {
        // A null psw leaves payPwd out of the body.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(CashoutBean().apply { payPwd = psw }))
        return mComInterface.toCashoutPay(code, body)
    }

    /**
     * The password goes to the proxy as a plain argument rather than inside a JSON body as in
     * toCashoutPay, and the reply is a string map.
     */
    fun toCashoutPayWeb(code: String, psw: String?): Call<BaseRsps<Map<String, String>>> {
        return mComInterface.toCashoutPayWeb(code, psw)
    }

    fun firstUsedInit(code: String, body: RequestBody): Call<BaseRsps<String>> {
        return mComInterface.firstUsedInit(code, body)
    }

    fun toCashoutPsw(code: String, body: RequestBody): Call<BaseRsps<String>> {
        return mComInterface.toCashoutPsw(code, body)
    }

    fun toReSendSms(code: String): Call<BaseRsps<String>> {
        return mComInterface.toReSendSms(code)
    }

    fun toCashoutPayWithSms(code: String, body: RequestBody): Call<BaseRsps<String>> {
        return mComInterface.toCashoutPayWithSms(code, body)
    }

    fun toGetIdent(): Call<BaseRsps<BindCardInfo>> {
        return mComInterface.toGetIdent()
    }

    /**
     * The four card-SMS methods all post an AddBankBean. Each get/check pair uses the same bean
     * type, and the debit pair calls its own endpoints.
     */
    fun getBankCardSms(bean: AddBankBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getBankCardSms(body)
    }

    fun checkBankCardSms(bean: AddBankBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.checkBankCardSms(body)
    }

    fun getDebitBankCardSms(bean: AddBankBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getDebitBankCardSms(body)
    }

    fun checkDebitBankCardSms(bean: AddBankBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.checkDebitBankCardSms(body)
    }

    fun getMyCard(): Call<BaseRsps<List<BankBean>>> {
        return mComInterface.getMyCard()
    }

    /**
     * cardid is forwarded unchanged, with no body.
     */
    fun delCard(cardid: String): Call<BaseRsps<String>> {
        return mComInterface.delCard(cardid)
    }

    fun hasPayPsw(): Call<BaseRsps<String>> {
        return mComInterface.hasPayPsw()
    }

    //提现
    fun getEnchashment(): Call<BaseRsps<BackDrawGoldBean>> {
        return mComInterface.getEnchashment()
    }

    /**
     * The withdrawal request bean is posted as JSON, and only a status string comes back.
     */
    fun applyEnchashment(bean: DrawGoldBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.applyEnchashment(body)
    }

    /**
     * getEnchashmentList and getStreamList post the same StreamPostBean type and read the same
     * DrawGoldStreamBackBean reply. They differ only in the endpoint they reach.
     */
    fun getEnchashmentList(bean: StreamPostBean): Call<BaseRsps<DrawGoldStreamBackBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getEnchashmentList(body)
    }

    fun getStreamList(bean: StreamPostBean): Call<BaseRsps<DrawGoldStreamBackBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getStreamList(body)
    }

    fun getFlowDetail(code: String, id: String): Call<BaseRsps<StreamGoldDetailBean>> {
        return mComInterface.getFlowDetail(code, id)
    }

    /**
     * The app identifier is a fixed literal, so every version check sends the same identifier
     * whatever the caller's state.
     */
    fun checkApp(): Call<BaseRsps<VersionBean>> {
        return mComInterface.checkApp("ecentm-android-consumer")
    }

    fun checkGift(): Call<BaseRsps<GiftBean>> {
        return mComInterface.checkGift()
    }

    /**
     * Returns the raw ResponseBody rather than a BaseRsps wrapper. The caller reads the bytes
     * itself and must close the body. fileUrl is passed through unchanged.
     */
    fun downloadFileWithDynamicUrlSync(fileUrl: String): Call<ResponseBody> {
        return mComInterface.downloadFileWithDynamicUrlSync(fileUrl)
    }

    fun getCostList(): Call<BaseRsps<List<PhoneRecargeBean>>> {
        return mComInterface.getCostList()
    }

    fun toRechargePhone(
        bean: ToRecargePhoneBean,
        code: String
    ): Call<BaseRsps<PayTradeBean>> {
        // The bean goes in the JSON body and code is passed as a separate argument after it.
        // toRechargeFlow uses the same arrangement.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.toRechargePhone(body, code)
    }

    /**
     * The state filter and page are forwarded with a fixed size of 10.
     */
    fun getRechargeSteam(state: String, page: Int): Call<BaseRsps<RechargeSteamBean>> {
        return mComInterface.getRechargeSteam(state, page, 10)
    }

    fun getRechargeFlowType(): Call<BaseRsps<List<String>>> {
        return mComInterface.getRechargeFlowType()
    }

    fun getRechargeFlowProducts(bean: FlowRechagerBean): Call<BaseRsps<List<PhoneRecargeBean>>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getRechargeFlowProducts(body)
    }

    /**
     * Posts the same ToRecargePhoneBean type used by the two recharge calls, but to checkPay, and
     * returns only a string.
     */
    fun checkPayMobile(bean: ToRecargePhoneBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.checkPay(body)
    }

    fun toRechargeFlow(
        bean: ToRecargePhoneBean,
        code: String
    ): Call<BaseRsps<PayTradeBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.toRechargeFlow(body, code)
    }

    fun checkWallet(): Call<BaseRsps<WalletStateBean>> {
        return mComInterface.checkWallet()
    }

    fun getLifeBmopDict(): Call<BaseRsps<List<CityBean>>> {
        return mComInterface.getLifeBmopDict()
    }

    fun getLifeFirmList(bean: LifePayBean, page: Int): Call<BaseRsps<List<CityBean>>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        // page is passed next to the JSON body rather than inside it.
        return mComInterface.getLifeFirmList(body, page)
    }

    fun getLifePayProduct(bean: LifePayBean): Call<BaseRsps<List<LifePayCardInfo>>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getLifePayProduct(body)
    }

    fun toPayLife(bean: LifePayBean, code: String): Call<BaseRsps<PayTradeBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        // Like the other payment calls, this sends code beside the JSON body and returns a
        // PayTradeBean for the pay-trade methods.
        return mComInterface.toPayLife(body, code)
    }

    fun getGiftLst(page: Int): Call<BaseRsps<RedPacketListBean>> {
        // The page size here is 100 rather than the 10 used by most fixed-size lists in this
        // class, so page 2 is sent as page 2 with size 100.
        return mComInterface.getGiftLst(page, 100)
    }

    /**
     * The id is forwarded alone, and the reply payload is a bare Int.
     */
    fun toOpenGift(id: String): Call<BaseRsps<Int>> {
        return mComInterface.toOpenGift(id)
    }

    /**
     * toGetDetailList and getMyGiftList post the same PostGiftBean type and both read a
     * GiftDetailBean. Only the endpoint differs.
     */
    fun toGetDetailList(bean: PostGiftBean): Call<BaseRsps<GiftDetailBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.toGetDetailList(body)
    }

    fun getMyGiftList(bean: PostGiftBean): Call<BaseRsps<GiftDetailBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getMyGiftList(body)
    }

    fun getNotice(): Call<BaseRsps<List<NoticeBean>>> {
        return mComInterface.getNotice()
    }

    /**
     * The listing and the check post the same VedioCardVoBean type, so the bean used to list items
     * can be reused for the check.
     */
    fun getVideoCardItemList(bean: VedioCardVoBean): Call<BaseRsps<List<ItemVedioCardDoBean>>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getVideoCardItemList(body)
    }

    fun checkVideoCardItem(bean: VedioCardVoBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.checkVideoCardItem(body)
    }

    fun toPayVideoCard(
        bean: ToPayVideoCardBean,
        code: String
    ): Call<BaseRsps<PayTradeBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        // The payment bean goes in the body and code is a separate argument, matching the other
        // payment calls.
        return mComInterface.toPayVideoCard(body, code)
    }

    fun getVideoCardeRchargeList(page: Int): Call<BaseRsps<VideoCardRechargeSteamBean>> {
        // Uses a fixed page size of 10.
        return mComInterface.getVideoCardeRchargeList(page, 10)
    }

    /**
     * getProfitTipList and obtainProfit share ToGetProfitTipsBean, so one bean can serve both the
     * listing and the claim.
     */
    fun getProfitTipList(bean: ToGetProfitTipsBean): Call<BaseRsps<ConsumeRedpacketItemBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getProfitTipList(body)
    }

    fun obtainProfit(bean: ToGetProfitTipsBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.obtainProfit(body)
    }

    /**
     * The two share listings take the same type argument and return ShareListBean. They differ
     * only in the endpoint.
     */
    fun getShareList(type: String): Call<BaseRsps<ShareListBean>> {
        return mComInterface.getShareList(type)
    }

    fun getShareListPic(type: String): Call<BaseRsps<ShareListBean>> {
        return mComInterface.getShareListPic(type)
    }

    fun getShareDetail(shareId: String): Call<BaseRsps<String>> {
        return mComInterface.getShareDetail(shareId)
    }

    fun updateShareCount(shareId: String): Call<BaseRsps<String>> {
        return mComInterface.updateShareCount(shareId)
    }

    /**
     * 红包之类问答
     */

    fun getRedpacketQAList(consumerId: String, number: Int = 3): Call<BaseRsps<RedPacketQAListBean>> {
        // number defaults to 3, so getRedpacketQAList(id) sends that consumer id with number 3.
        // Both values are wrapped in a ToGetRedPacketQABean before serialization.
        val bean = ToGetRedPacketQABean(consumerId, number)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getRedpacketQAList(body)
    }


    fun updateRedpacketQA(questionId: String, consumerId: String, right: Boolean): Call<BaseRsps<String>> {
        // The three arguments are wrapped in a ToUpdateRedPacketQABean, which is then posted as
        // JSON.
        val bean = ToUpdateRedPacketQABean(questionId, consumerId, right)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.updateRedpacketQA(body)
    }

    /**
     * 信用卡
     */
    fun getApplyCreditCardUrls(): Call<BaseRsps<CreditCardUrlBean>> {
        return mComInterface.getApplyCreditCardUrls()
    }

    /**
     * The card list and the order list return nested CreditCardBean types. applyCreditCard posts
     * the third nested type, ApplyData.
     */
    fun getApplyCreditCards(): Call<BaseRsps<List<CreditCardBean.CardData>>> {
        return mComInterface.getApplyCreditCards()
    }

    fun getApplyCreditCardOrderList(): Call<BaseRsps<List<CreditCardBean.ApplyOrderInfo>>> {
        return mComInterface.getApplyCreditCardOrderList()
    }

    fun applyCreditCard(bean: CreditCardBean.ApplyData): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.applyCreditCard(body)
    }

    /**
     * 石油e卡
     */
    fun getMyHistoryPetroCards(): Call<BaseRsps<List<PetroCardRechargeBean>>> {
        return mComInterface.getMyHistoryPetroCards()
    }

    /**
     * Four petro-card calls post a ToPetroCardBean, and the fields the caller fills in decide what
     * each step sends. toPayPetroCard also passes code as a separate argument.
     */
    fun checkPetroCardsAccount(bean: ToPetroCardBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.checkPetroCardsAccount(body)
    }

    fun getPetroCardList(bean: ToPetroCardBean): Call<BaseRsps<List<PetroCardRechargeBean>>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.getPetroCardList(body)
    }

    fun checkPetroCardItem(bean: ToPetroCardBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.checkPetroCardItem(body)
    }

    fun toPayPetroCard(bean: ToPetroCardBean, code: String): Call<BaseRsps<PayTradeBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.toPayPetroCard(body, code)
    }

    fun getPetroCardRechargeRecord(page: Int): Call<BaseRsps<PetroCardRechargeSteamBean>> {
        // The recharge record uses a fixed page size of 10.
        return mComInterface.getPetroCardRechargeRecord(page, 10)
    }

    fun lklCheckMerchantPosInfo(posType: String): Call<BaseRsps<LklNewOrderBean>> {
        val formBuilder = FormBody.Builder()
        // posType is sent under the form field name code, not posType.
        formBuilder.add("code", posType)
        val body = formBuilder.build()
        return mComInterface.lklCheckMerchantPosInfo(body)
    }

    fun lklCheckMerchantInfo(): Call<BaseRsps<LklOrderBean>> {
        return mComInterface.lklCheckMerchantInfo()
    }

    /**
     * lklMerchantRegister and lklPosPay post the same ToLklCashoutBean and both return an
     * LklOrderBean. Only the endpoint differs.
     */
    fun lklMerchantRegister(bean: ToLklCashoutBean): Call<BaseRsps<LklOrderBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.lklMerchantRegister(body)
    }


    fun lklPosPay(bean: ToLklCashoutBean): Call<BaseRsps<LklOrderBean>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.lklPosPay(body)
    }

    fun lklCheckOrderInfo(bean: ToLklCashoutBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        // orderNo is sent twice, once inside the serialized bean and once as a separate argument
        // to the proxy.
        return mComInterface.lklCheckOrderInfo(body, bean.orderNo)
    }


    fun lklGetBranchBankNo(bankName: String, cityName: String): Call<BaseRsps<List<LklBranchBankBean>>> {
        // bankName and cityName go as form fields, in that order.
        val formBuilder = FormBody.Builder()
        formBuilder.add("bankName", bankName)
        formBuilder.add("cityName", cityName)
        val body = formBuilder.build()
        return mComInterface.lklGetBranchBankNo(body)
    }

    fun lklGetPosDeviceInfo(): Call<BaseRsps<PosDevicesInfoBean>> {
        return mComInterface.lklGetPosDeviceInfo()
    }

    /**
     * The five text fields fall back to an empty string when the bean or the field is null, so
     * those keys are always present. count is converted with toString(), so a count of 2 is sent
     * as "2".
     */
    fun toPayLklPosDevice(bean: PosDevicesInfoBean?, code: String): Call<BaseRsps<PayTradeBean>> {
        val formBuilder = FormBody.Builder()
        formBuilder.add("itemPosId", bean?.itemPosId ?: "")
        formBuilder.add("tradeType", bean?.tradeType ?: "")
        formBuilder.add("count", bean?.count.toString() + "")
        formBuilder.add("consigneeName", bean?.consigneeName ?: "")
        formBuilder.add("consigneeMobile", bean?.consigneeMobile ?: "")
        formBuilder.add("consigneeAddress", bean?.consigneeAddress ?: "")
        // With a null password, the ?. chain yields null and null == false is false, so the field
        // is left out. With an empty password, isNullOrEmpty is true and the field is also left
        // out. Only a non-empty value is added.
        if (bean?.password?.isNullOrEmpty() == false) {
            formBuilder.add("password", bean?.password)
        }
        val body = formBuilder.build()
        return mComInterface.toPayLklPosDevice(body, code)
    }

    /**
     * Unlike the fixed-size lists, here the caller chooses the size. Page 1 and size 10 become the
     * form fields page=1 and size=10.
     */
    fun getLklDeviceOrderList(page: Int, size: Int): Call<BaseRsps<LklDeviceOrderListBean>> {
        val formBuilder = FormBody.Builder()
        formBuilder.add("page", page.toString() + "")
        formBuilder.add("size", size.toString() + "")
        val body = formBuilder.build()
        return mComInterface.getLklDeviceOrderList(body)
    }


    //提现
    fun getCashoutBankcards(): Call<BaseRsps<CashoutIndexBean>> {
        return mComInterface.getCashoutBankcards()
    }

    /**
     * price is formatted as a decimal string, so 5000 is sent as "5000" beside the card id.
     */
    fun getCashoutChannels(bankCardId: String, price: Int): Call<BaseRsps<List<ChannelBean>>> {
        val formBuilder = FormBody.Builder()
        formBuilder.add("bankCardId", bankCardId)
        formBuilder.add("price", "$price")
        val body = formBuilder.build()
        return mComInterface.getCashoutChannels(body)
    }

    fun getChannelCardlist(): Call<BaseRsps<List<BankBean>>> {
        return mComInterface.getChannelCardlist()
    }

    fun getBillStreamCategory(): Call<BaseRsps<List<StreamTypeBean>>> {
        return mComInterface.getBillStreamCategory()
    }


    /**
     * merchantShopApply posts a MerchantInfoBean, the same type merchantShopReApply returns, so a
     * returned bean can be resubmitted.
     */
    fun merchantShopApply(bean: MerchantInfoBean): Call<BaseRsps<String>> {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.merchantShopApply(body)
    }

    fun merchantShopCheck(): Call<BaseRsps<MerchantShopInfo>> {
        return mComInterface.merchantShopCheck()
    }

    fun getMerchantShopInfo(): Call<BaseRsps<MerchantShopInfo>> {
        return mComInterface.getMerchantShopInfo()
    }

    fun merchantShopReApply(): Call<BaseRsps<MerchantInfoBean>> {
        return mComInterface.merchantShopReApply()
    }

    fun getMerchantBankname(bankName: String): Call<BaseRsps<List<MerchantBanknameBean>>> {
        // The bank name search goes as a single form field. getMerchantCityname below does the
        // same with cityName.
        val formBuilder = FormBody.Builder()
        formBuilder.add("bankName", bankName)
        val body = formBuilder.build()
        return mComInterface.getMerchantBankname(body)
    }

    fun getMerchantCityname(cityName: String): Call<BaseRsps<List<MerchantCitynameBean>>> {
        val formBuilder = FormBody.Builder()
        formBuilder.add("cityName", cityName)
        val body = formBuilder.build()
        return mComInterface.getMerchantCityname(body)
    }

    fun getMerchantBranchBankname(
        bankName: String,
        cityName: String,
        bankBranchName: String
    ): Call<BaseRsps<List<LklBranchBankBean>>> {
        // All three values are sent as form fields, unlike getCashoutBranchBanks, which passes its
        // arguments straight to the proxy.
        val formBuilder = FormBody.Builder()
        formBuilder.add("bankName", bankName)
        formBuilder.add("cityName", cityName)
        formBuilder.add("bankBranchName", bankBranchName)
        val body = formBuilder.build()
        return mComInterface.getMerchantBranchBankname(body)
    }


    /**
     * 保险
     */
    fun getZAInsuranceType(): Call<BaseRsps<List<InsuZATypeBean>>> {
        // The full URL is built here from AppManager.apiZA plus a path, with no slash added
        // between them, and handed to the proxy.
        return mComInterface.getZAInsuranceType(AppManager.apiZA + "za/type")
    }

    fun getZAInsuranceProductList(
        recommend: Boolean?,
        type: String?,
        size: Int = 10,
        page: Int = 1
    ): Call<BaseRsps<InsuZAListBean>> {
        // The defaults ask for the first page of 10. recommend and type are forwarded even when
        // null.
        return mComInterface.getZAInsuranceProductList(AppManager.apiZA + "za/list", recommend, type, size, page)
    }

    fun getZAInsuranceProductDetail(id: String): Call<BaseRsps<String>> {
        // The id is appended to the path, so id 42 gives apiZA followed by za/detail/42.
        return mComInterface.getZAInsuranceProductDetail(AppManager.apiZA + "za/detail/" + id)
    }

    fun getZAInsuranceOrderList(size: Int = 10, page: Int = 1): Call<BaseRsps<InsuZAOrderListBean>> {
        return mComInterface.getZAInsuranceOrderList(AppManager.apiZA + "za/order/list", size, page)
    }

    fun getZAInsuranceOrderDetail(type: String, orderId: String): Call<BaseRsps<InsuZADetailBean>> {
        // type and orderId become two path segments, so type car with order 9 gives apiZA followed
        // by za/order/detail/car/9.
        return mComInterface.getZAInsuranceOrderDetail(AppManager.apiZA + "za/order/detail/" + type + "/" + orderId)
    }

    fun getMyInsLicense(): Call<BaseRsps<InsuMyLicenseBean>> {
        // Unlike the ZA calls above, this one passes no URL, so the path comes from the Api
        // declaration.
        return mComInterface.getMyInsLicense()
    }

    /**
     * 配送
     */
    fun getGoodsPrice(
        addtion: Int,
        appointTime: String,
        goods: String,
        remark: String,
        weight: String,
        start: DeliverPersonBean,
        end: DeliverPersonBean
    ): Call<BaseRsps<DeliverPriceBean>> {
        // The arguments are copied into a fresh DeliverRequestOrderBean. start becomes sender and
        // end becomes receiver.
        val bean = DeliverRequestOrderBean()
        bean.addtion = addtion
        bean.appointTime = appointTime
        bean.goods = goods
        bean.remark = remark
        bean.weight = weight
        bean.sender = start
        bean.receiver = end
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        // Sent through the delivery proxy.
        return mComInterfaceDeliver.getGoodsPrice(body)
    }

    fun creatDeliverOrder(
        addtion: Int,
        appointTime: String,
        goods: String,
        remark: String,
        weight: String,
        start: DeliverPersonBean,
        end: DeliverPersonBean
    ): Call<BaseRsps<String>> {
        // Fills the same fields as getGoodsPrice, so calling both with the same arguments prices
        // and then creates the same order. Only the endpoint and the reply type differ.
        val bean = DeliverRequestOrderBean()
        bean.addtion = addtion
        bean.appointTime = appointTime
        bean.goods = goods
        bean.remark = remark
        bean.weight = weight
        bean.sender = start
        bean.receiver = end
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterfaceDeliver.creatDeliverOrder(body)
    }

    fun getDeliverOrderList(): Call<BaseRsps<List<DeliverOrderBean>>> {
        // Both the list and the delete call go through the delivery proxy. The delete forwards its
        // id unchanged.
        return mComInterfaceDeliver.getDeliverOrderList()
    }

    fun delateDeliverOrder(id: String): Call<BaseRsps<DelateOrderInfo>> {
        return mComInterfaceDeliver.delateDeliverOrder(id)
    }

    /**
     * 礼包
     */
    fun flmGetPayOrderNo(price: Int, type: Int): Call<BaseRsps<String>> {
        // The JSON is written by template. Both values are Ints, so price 199 and type 2 give
        // {"price":199,"type":2}, and any Int, negative included, stays a valid number.
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            "{\"price\":$price,\"type\":$type}"
        )
        return mComInterface.flmGetPayOrderNo(body)
    }

    fun flmBannerStatus(): Call<BaseRsps<FlmBannerStatusBean>> {
        return mComInterface.flmBannerStatus()
    }

    fun flmCheckGift(): Call<BaseRsps<FlmCheckGiftBean>> {
        return mComInterface.flmCheckGift()
    }

    fun flmGiftNotes(): Call<BaseRsps<ActiveTaskBean>> {
        return mComInterface.flmGiftNotes()
    }

    fun flmGetPosDeviceInfo(): Call<BaseRsps<PosDevicesInfoBean>> {
        return mComInterface.flmGetPosDeviceInfo()
    }

    /**
     * Builds the same form as toPayLklPosDevice but posts it to toPayFlmPosDevice. The password
     * test omits the second ?. and still gives the same result, because isNullOrEmpty accepts
     * null.
     */
    fun toPayFlmPosDevice(bean: PosDevicesInfoBean?, code: String): Call<BaseRsps<PayTradeBean>> {
        val formBuilder = FormBody.Builder()
        formBuilder.add("itemPosId", bean?.itemPosId ?: "")
        formBuilder.add("tradeType", bean?.tradeType ?: "")
        formBuilder.add("count", bean?.count.toString() + "")
        formBuilder.add("consigneeName", bean?.consigneeName ?: "")
        formBuilder.add("consigneeMobile", bean?.consigneeMobile ?: "")
        formBuilder.add("consigneeAddress", bean?.consigneeAddress ?: "")
        if (bean?.password.isNullOrEmpty() == false) {
            formBuilder.add("password", bean?.password)
        }
        val body = formBuilder.build()
        return mComInterface.toPayFlmPosDevice(body, code)
    }

    fun getFlmDeviceOrderList(page: Int, size: Int): Call<BaseRsps<LklDeviceOrderListBean>> {
        // The caller chooses both page and size, as in getLklDeviceOrderList.
        val formBuilder = FormBody.Builder()
        formBuilder.add("page", page.toString() + "")
        formBuilder.add("size", size.toString() + "")
        val body = formBuilder.build()
        return mComInterface.getFlmDeviceOrderList(body)
    }

    fun checkFlm(): Call<BaseRsps<Boolean>> {
        // checkFlm returns a bare Boolean, and pullFlmData returns a string. Neither sends a body.
        return mComInterface.checkFlm()
    }

    fun pullFlmData(): Call<BaseRsps<String>> {
        return mComInterface.pullFlmData()
    }

    fun getSellerStreet(pid: String): Call<BaseRsps<List<DeliverCountyBean>>> {
        // pid is the only form field.
        val formBuilder = FormBody.Builder()
        formBuilder.add("pid", pid + "")
        val body = formBuilder.build()
        return mComInterface.getSellerStreet(body)
    }

    fun getSellerManagerType(): Call<BaseRsps<List<ManagerTypeBean>>> {
        return mComInterface.getSellerManagerType()
    }

    fun LoadMessageCount(): Call<BaseRsps<List<MsgCountBean>>> {
        // The wrapper LoadMessageCount calls the proxy's LoadMenuCount.
        return mComInterface.LoadMenuCount()
    }

    fun getMessageList(messageType: Int, page: Int): Call<BaseRsps<List<MsgBean>>> {
        // The page size is fixed at 20 here, so type 1 page 2 is sent as messageType=1, page=2,
        // size=20.
        val formBuilder = FormBody.Builder()
        formBuilder.add("messageType", messageType.toString() + "")
        formBuilder.add("page", page.toString() + "")
        formBuilder.add("size", "20")
        val body = formBuilder.build()
        return mComInterface.getMessageList(body)
    }

    fun getMessageInfo(messageId: String, messageType: Int): Call<BaseRsps<MsgBean>> {
        // messageId and messageType go as form fields, in that order.
        val formBuilder = FormBody.Builder()
        formBuilder.add("messageId", messageId.toString() + "")
        formBuilder.add("messageType", messageType.toString() + "")
        val body = formBuilder.build()
        return mComInterface.getMessageInfo(body)
    }

    fun addDebitSendSMS(phone: String): Call<BaseRsps<String>> {
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            "{\"phone\":$phone}"
        )
        return mComInterface.addDebitSendSMS(body)
    }

    fun addDebitSave(
        bean: RequestCardBean
    ): Call<BaseRsps<String>> {
        // The card bean is serialized whole to JSON.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))
        return mComInterface.addDebitSave(body)
    }

    fun addDebitCardInfo(): Call<BaseRsps<DebitCardInfo>> {
        return mComInterface.addDebitCardInfo()
    }

    fun setDefaultCaed(cardId: String): Call<BaseRsps<String>> {
        // setDefaultCaed sends cardId as its only form field to setDefautCard.
        val formBuilder = FormBody.Builder()
        formBuilder.add("cardId", cardId)
        val body = formBuilder.build()
        return mComInterface.setDefautCard(body)
    }

    fun getNewHomeData(): Call<BaseRsps<List<NewHomeBean>>> {
        return mComInterface.getNewHomeData()
    }

    fun getEBeanMessage(): Call<BaseRsps<MsgBean>> {
        return mComInterface.getEBeanMessage()
    }

    fun getEBeanList(page: Int, startDate: String, lastDate: String): Call<BaseRsps<List<EBeanBean>>> {
        // The page size is fixed at 20, and the date arguments are renamed on the wire: startDate
        // becomes startTime and lastDate becomes endTime.
        val formBuilder = FormBody.Builder()
        formBuilder.add("page", page.toString() + "")
        formBuilder.add("size", "20")
        formBuilder.add("startTime", startDate)
        formBuilder.add("endTime", lastDate)
        val body = formBuilder.build()
        return mComInterface.getEBeanList(body)
    }


    fun userBound(logtype: String, openid: String): Call<BaseRsps<String>> {

        // Sends the same logtype and openid fields as login, through the user proxy.
        val formBuilder = FormBody.Builder()
        formBuilder.add("logtype", logtype)
        formBuilder.add("openid", openid)
        val body = formBuilder.build()
        return mComInterfaceUser.userBound(body)
    }

    fun userRemoveBound(logtype: String): Call<BaseRsps<String>> {

        // Only logtype is sent.
        val formBuilder = FormBody.Builder()
        formBuilder.add("logtype", logtype)
        val body = formBuilder.build()
        return mComInterfaceUser.userRemoveBound(body)
    }

    fun getProvinceCity(level: String, parentId: String): Call<BaseRsps<List<ProviceCityBean>>> {
        // level and parentId are forwarded unchanged, and no body is built.
        return mComInterface.getProvinceCity(level, parentId)
    }
}
