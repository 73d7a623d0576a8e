/*
 * Declares the Retrofit service through which the app reaches its backend. Each abstract method
 * maps to one HTTP endpoint, and Retrofit builds the implementation from the annotations at
 * runtime. Every method returns an unexecuted Call, so nothing is sent until a caller runs
 * execute() or enqueue(), and a single Call can be run only once. All methods except the streaming
 * download wrap their payload in BaseRsps. @JvmSuppressWildcards stops Kotlin from emitting
 * wildcard generics, so the converter sees exact types such as List<BannerBean>. Paths that start
 * with "/" resolve from the host root of the base URL, paths without a slash resolve beneath the
 * base path, and @Url methods replace the base URL.
 */
package com.briledex.ecentm.consumer.api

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
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.DelateOrderInfo
import com.briledex.ecentm.consumer.model.api.DeliverOrderBean
import com.briledex.ecentm.consumer.model.api.DeliverPriceBean
import com.briledex.ecentm.consumer.model.api.ItemVedioCardDoBean
import com.briledex.ecentm.consumer.model.api.LifeListBean
import com.briledex.ecentm.consumer.model.api.PetroCardRechargeBean
import com.briledex.ecentm.consumer.model.api.ProviceCityBean
import com.briledex.ecentm.consumer.model.api.RealBean
import com.briledex.ecentm.consumer.model.pay.PayTradeBean
import com.briledex.ecentm.consumer.model.pojo.BackDrawGoldBean
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.BindCardInfo
import com.briledex.ecentm.consumer.model.pojo.CashoutIndexBean
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.model.pojo.CheckLevelUpBean
import com.briledex.ecentm.consumer.model.pojo.CircleBean
import com.briledex.ecentm.consumer.model.pojo.CircleNumBean
import com.briledex.ecentm.consumer.model.pojo.CityBean
import com.briledex.ecentm.consumer.model.pojo.ConsumeRedpacketItemBean
import com.briledex.ecentm.consumer.model.pojo.CreditCardBean
import com.briledex.ecentm.consumer.model.pojo.CreditCardUrlBean
import com.briledex.ecentm.consumer.model.pojo.DeliverCountyBean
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
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 所有的网络请求接口 API
 */
@JvmSuppressWildcards
interface Api {
    /**
     * 用户登陆
     */
    @Headers("Content-type:application/x-www-form-urlencoded")
    @POST("/login")
    fun login(@Body body: RequestBody): Call<BaseRsps<LoginBean>>

    /**
     * 用户注册 1手机验证
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/signup1/{mobile}")
    fun signup1(@Path("mobile") mobild: String?): Call<BaseRsps<String>>

    /**
     * 用户注册 2注册码验证 3个人信息验证和地址选择
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/signup2")
    fun signup2(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * Third numbered step of the signup sequence. signup1 carries only the mobile number in the
     * URL path, and signup2 and this call carry JSON bodies. The declared Content-Type replaces
     * the RequestBody's own media type, so the caller must serialize the body as JSON for the
     * server to parse it. The response payload is only a String, so any data a later screen needs
     * must come from another call.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/signup3")
    fun signup3(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 注册的时候获取注册码
     */
    @GET("/parent/{mobile}")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun parentMobil(@Path("mobile") mobile: String): Call<BaseRsps<ParentBean>>

    /**
     * 根据省id 市id 区id 查询省市区
     *
     * @param parentId
     * 父地址id
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/merchant/shop/local/citys")
    fun getProvinceCity(@Query("level") level: String?, @Query("parentId") parentId: String?): Call<BaseRsps<List<ProviceCityBean>>>

    /**
     * 查询轮播图
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("/banners/{code}")
    fun getBanners(@Path("code") code: String): Call<BaseRsps<List<BannerBean>>>

    /**
     * 注册界面问题查询。
     */
    @GET("/questions")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun questions(): Call<BaseRsps<List<String>>>

    /**
     * 查询钱包
     */
    @GET("/wallet/index")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun wallet(): Call<BaseRsps<WalletBean>>

    /**
     * 检查钱包状态
     */
    @GET("/my/checkwallet")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun checkWallet(): Call<BaseRsps<WalletStateBean>>

    /**
     * 微信调起支付生成签名
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/wxpay/unified-order")
    fun wxpayTrade(@Query("tradeNo") tradeNo: String, @Query("strategy") strategy: String): Call<BaseRsps<Map<String, String>>>

    /**
     * 支付宝调起支付生成签名
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/alipay/trade")
    fun alipayTrade(@Query("tradeNo") tradeNo: String, @Query("strategy") strategy: String): Call<BaseRsps<String>>

    /**
     * 查询通告
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/notices")
    fun getNotice(): Call<BaseRsps<List<NoticeBean>>>

    /**
     * 用户获取推广信息
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/share/list/")
    fun getShareList(@Query("type") type: String): Call<BaseRsps<ShareListBean>>

    /**
     * Takes the same type query and returns the same ShareListBean as getShareList, but posts to a
     * different path. The trailing slash in the path is kept, so type "2" produces
     * /share/listpic/?type=2. The parameter is a non-null String, so Kotlin rejects null at
     * compile time and the query is always present.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/share/listpic/")
    fun getShareListPic(@Query("type") type: String): Call<BaseRsps<ShareListBean>>

    /**
     * Takes the share id as a query parameter, whereas updateShareCount puts it in the path. For
     * example, shareId "abc" yields /share/detail/?shareId=abc here but /share/count/abc there.
     * The detail comes back as a single String inside BaseRsps, so any structure in it must be
     * parsed by the caller.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/share/detail/")
    fun getShareDetail(@Query("shareId") shareId: String): Call<BaseRsps<String>>

    /**
     * 用户精准分享统计点击
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/share/count/{shareId}")
    fun updateShareCount(@Path("shareId") shareId: String): Call<BaseRsps<String>>

    /**
     * 用户获取分享标识
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/my/share")
    fun myShareId(): Call<BaseRsps<String>>

    /**
     * 获取我的用户信息
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/my/index2")
    fun getUser(): Call<BaseRsps<UserBean>>

    /**
     * 添加推送token
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/umeng/addtoken")
    fun toAddPush(@Body body: RequestBody): Call<BaseRsps<String>>

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/logout")
    fun logout(): Call<BaseRsps<String>>

    //    Seller--------------------------------------------------------------------

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/merchant/menu")
    fun getMerchantMenu(): Call<BaseRsps<List<UpSellerTypeBean>>>

    /**
     * Posts with no body and puts the merchant id in the URL path. Retrofit URL-encodes the id as
     * a path segment, and an empty id yields /merchant/info/ with no segment. The result type
     * UpSellerBean matches getMerchantdetail, so callers can read either endpoint's payload with
     * the same model.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/merchant/info/{id}")
    fun getMerchantInfo(@Path("id") id: String): Call<BaseRsps<UpSellerBean>>

    //credit card

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bank/card/apply/applycreditcard")
    fun applyCreditCard(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * Any filtering or paging for the merchant list travels inside the JSON body, since this
     * method declares no query or path parameters. The response is a single SellerOutBean wrapper
     * rather than a bare List, so callers take the items from that object.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/merchant/list")
    fun getMerchantList(@Body body: RequestBody): Call<BaseRsps<SellerOutBean>>

    /**
     * Shares the id-in-path shape, bodiless POST and UpSellerBean result with getMerchantInfo and
     * differs only in path. For example, id "7" yields /merchant/detail/7 here and
     * /merchant/info/7 there. Switching between the two changes only which backend route answers.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/merchant/detail/{id}")
    fun getMerchantdetail(@Path("id") id: String): Call<BaseRsps<UpSellerBean>>

    /**
     * 商家入驻
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/merchant/put")
    fun putSeller(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * Mirrors putSeller with the same header, body parameter and String result, so the backend
     * tells the two operations apart by path alone. A body built for putSeller has the same
     * declared type here, but the compiler cannot check whether the server expects the same
     * fields.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/merchant/update")
    fun updateSeller(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * The form-urlencoded header replaces the RequestBody's media type. The body must therefore
     * already hold encoded pairs such as a=1&b=2, because a JSON body would be sent under the form
     * label. The bank names come back as a List, which can be empty.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/merchant/shop/bankname")
    fun getMerchantBankname(@Body body: RequestBody): Call<BaseRsps<List<MerchantBanknameBean>>>

    /**
     * Returns the same LklBranchBankBean element type as getCashoutBranchBanks and
     * lklGetBranchBankNo, so one model serves all three branch lookups. Unlike
     * getCashoutBranchBanks, which sends city and name as query parameters, this one expects its
     * criteria form-encoded in the body.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/merchant/shop/bankbranch")
    fun getMerchantBranchBankname(@Body body: RequestBody): Call<BaseRsps<List<LklBranchBankBean>>>

    /**
     * Street lookup for the shop address. The criteria are form-encoded in the body, and the
     * results are parsed as DeliverCountyBean, the same element type used elsewhere for county
     * entries. The list may be empty when nothing matches.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/merchant/shop/street")
    fun getSellerStreet(@Body body: RequestBody): Call<BaseRsps<List<DeliverCountyBean>>>

    /**
     * City lookup by form-encoded body. It is distinct from getProvinceCity, which sends level and
     * parentId as query parameters to /merchant/shop/local/citys and returns ProviceCityBean
     * items, whereas this returns MerchantCitynameBean items.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/merchant/shop/city")
    fun getMerchantCityname(@Body body: RequestBody): Call<BaseRsps<List<MerchantCitynameBean>>>

    /**
     * Bodiless POST, so Retrofit sends an empty body labelled as JSON. The result is parsed as
     * MerchantShopInfo, the same type merchantShopCheck reads through a GET on
     * /merchant/shop/check, so the same model covers both responses.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/merchant/shop/info")
    fun getMerchantShopInfo(): Call<BaseRsps<MerchantShopInfo>>

    @GET("/merchant/shop/manageType")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getSellerManagerType(): Call<BaseRsps<List<ManagerTypeBean>>>

    /**
     * 商家申请
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/merchant/shop/apply")
    fun merchantShopApply(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * Unlike merchantShopApply, which returns only a String, this bodiless re-apply call returns a
     * MerchantInfoBean, so the caller gets merchant details back. No parameter names the
     * application, so the server must identify it from the request context alone.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/merchant/shop/reapply")
    fun merchantShopReApply(): Call<BaseRsps<MerchantInfoBean>>

    /**
     * GET counterpart that returns the same MerchantShopInfo type as getMerchantShopInfo. Code
     * that switches between the two reads the same fields, even though the HTTP method and path
     * differ.
     */
    @GET("/merchant/shop/check")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun merchantShopCheck(): Call<BaseRsps<MerchantShopInfo>>

    /**
     * 获取圈子信息
     */
    @GET("/circle/index")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getCircle(): Call<BaseRsps<CircleBean>>

    /**
     * 修改圈子信息
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/circle/change-info")
    fun changeCircleInfo(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 版本更新
     */
    @GET("/appVersion/{name}")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun checkApp(@Path("name") name: String): Call<BaseRsps<VersionBean>>

    /**
     * 身份证填写
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/real2")
    fun realUser(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 修改用户信息
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/change-info")
    fun changeInfo(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 发送修改登录密码短信
     */

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/my/change-login-pwd-sms")
    fun changeLoginPswSms(): Call<BaseRsps<String>>

    /**
     * 修改登录密码
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/change-login-pwd")
    fun changeLoginPsw(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 发送修改支付密码短信验证
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/change-pay-pwd-sms")
    fun changePayPswSms(): Call<BaseRsps<String>>

    /**
     * 发送修改支付密码
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/change-pay-pwd")
    fun changePayPsw(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 检查是否设置了支付密码
     */
    @GET("/my/checkPayPwd")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun hasPayPsw(): Call<BaseRsps<String>>

    /**
     * 获取圈子人数
     */
    @GET("/circle/sub-number")
    @Headers("Content-type:application/x-www-form-urlencoded")
    fun getSubNumber(): Call<BaseRsps<Map<String, CircleNumBean>>>

    /**
     * 获取所有下级消费者
     */
    @GET("/circle/sub-consumers")
    @Headers("Content-type:application/x-www-form-urlencoded")
    fun getSubConsumers(@Query("page") page: Int, @Query("size") size: Int): Call<BaseRsps<SonSumBean>>

    /**
     * 获取所有下级消费者
     */
    @GET("/circle/sub-number/list")
    @Headers("Content-type:application/x-www-form-urlencoded")
    fun getSubConsumersByType(@Query("level") level: String, @Query("real") real: String?, @Query("active") active: String?,
                              @Query("cash") cash: String?, @Query("mobile") mobile: String?, @Query("page") page: Int?, @Query("size") size: Int): Call<BaseRsps<PersonSumBean>>

    /**
     * 获取家族所有消费者
     */
    @GET("/circle/family-consumers")
    @Headers("Content-type:application/x-www-form-urlencoded")
    fun getFamilyConsumers(@Query("page") page: Int, @Query("size") size: Int, @Query("level") level: String?,
                           @Query("crtTime") crtTime: String?, @Query("subNum") subNum: String?): Call<BaseRsps<SonSumBean>>

    /**
     * A POST with no body sends a zero-length payload labelled form-urlencoded, since the declared
     * header still applies. The result is a List of BankBean, the same element type as getMyCard,
     * so channel cards and the user's own cards share one model.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/channel/cards/list")
    fun getChannelCardlist(): Call<BaseRsps<List<BankBean>>>

    /**
     * 查询订单的收支类型
     */
    @POST("/my/bill/category")
    fun getBillStreamCategory(): Call<BaseRsps<List<StreamTypeBean>>>

    /**
     * 查询收支流水
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/flow/list")
    fun getStreamList(@Body body: RequestBody): Call<BaseRsps<DrawGoldStreamBackBean>>

    /**
     * 升级提示
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/circle/level-up")
    fun levelUp(): Call<BaseRsps<LevelUpBean>>

    /**
     * 升级转入转出明细
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("/circle/level-up/info/{level}")
    fun getCircleInfo(@Path("level") level: String?): Call<BaseRsps<Int>>

    /**
     * 提款信息
     */
    @GET("/my/enchashment")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getEnchashment(): Call<BaseRsps<BackDrawGoldBean>>

    /**
     * 申请提款
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/enchashment/apply")
    fun applyEnchashment(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 提款记录
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/enchashment/list")
    fun getEnchashmentList(@Body body: RequestBody): Call<BaseRsps<DrawGoldStreamBackBean>>

    /**
     * 找回密码 1发送短信
     */
    @POST("/findPwd1/{mobile}")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun findPwdSendSMS(@Path("mobile") mobile: String?): Call<BaseRsps<String>>

    /**
     * 找回密码2验证短信
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/findPwd2V2")
    fun findPwdCheckSMS(@Body body: RequestBody): Call<BaseRsps<FindPswSms>>

    /**
     * 找回密码3验证身份证和安全问题
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/findPwd3")
    fun findPwdCheckIdAndQA(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 找回密码4重设密码
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/findPwd4")
    fun findPsw(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 绑定代付
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/bound")
    fun userBound(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 解绑代付
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/remove/bound")
    fun userRemoveBound(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 查询我的银行卡
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/my/bankcards")
    fun getMyCard(): Call<BaseRsps<List<BankBean>>>

    /**
     * 删除我的银行卡
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/bankcard/del/{cardId}")
    fun delCard(@Path("cardId") cardId: String): Call<BaseRsps<String>>

    /**
     * 设置默认卡
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/my/creditOrderSet")
    fun setDefautCard(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 查看身份信息
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/my/real-info2")
    fun seeReal(): Call<BaseRsps<RealBean>>

    /**
     * 反馈
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/feedback")
    fun feedback(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 信用卡   适用 还款，办卡
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/bank/card/apply/save/card/business/detail")
    fun getApplyCreditCardUrls(): Call<BaseRsps<CreditCardUrlBean>>

    /**
     * 信用卡 浏览
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/bank/card/apply/bank/query")
    fun getApplyCreditCards(): Call<BaseRsps<List<CreditCardBean.CardData>>>

    /**
     * 信用卡 申请记录
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/bank/card/apply/record")
    fun getApplyCreditCardOrderList(): Call<BaseRsps<List<CreditCardBean.ApplyOrderInfo>>>

    // Wallet text-----------------------------------------------------------------------------------------------------------------------------------

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/cashout/channels")
    fun getCashoutChannels(@Body body: RequestBody): Call<BaseRsps<List<ChannelBean>>>

    /**
     * 进入提现首页
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("/cashout/init")
    fun getCashoutInit(): Call<BaseRsps<CashoutIndexBean>>

    /**
     * 检查是否有角色
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/cashout/role/info")
    fun getCashoutRoleInfo(): Call<BaseRsps<RoleCashoutBean>>

    /**
     * 发送绑定提现角色短信
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/role/sms")
    fun getCashoutRoleSms(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 获取银行名称
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/cashout/role/getbankname")
    fun getCashoutBankName(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 验证提现的短信验证码
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/cashout/check")
    fun getCashoutcheck(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 获取提现的银行卡
     */
    @POST("/cashout/bankcards")
    fun getCashoutBankcards(): Call<BaseRsps<CashoutIndexBean>>

    /**
     * 获取支行
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/bank/branches")
    fun getCashoutBranchBanks(@Query("city") city: String?, @Query("name") name: String): Call<BaseRsps<List<LklBranchBankBean>>>

    /**
     * 提现到的角色
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/role/add/{code}")
    fun addCashoutRole(@Path("code") code: String): Call<BaseRsps<String>>

    /**
     * 进入提现微信
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/{code}/start")
    fun cashoutStart(@Path("code") code: String, @Body body: RequestBody): Call<BaseRsps<CashoutStartBean>>

    /**
     * 手机充值检查
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/mobile/check")
    fun checkPay(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 首次使用类型提现到银行卡。
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/{code}/card")
    fun firstUsedInit(@Path("code") code: String, @Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 去支付---------------------
     * 提现支付密码验证，以及提现接口. 两个请求 （验证和提现）
     **/
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/{code}/pwd")
    fun toCashoutPsw(@Path("code") code: String, @Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * Shares POST /cashout/{code}/pay with toCashoutPayWeb and toCashoutPayWithSms. They differ
     * only in the declared result type and in how the input travels, so pick the method whose
     * result type matches what the caller reads. The password travels in the JSON body as payPwd,
     * as it does for toCashoutPayWithSms.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/{code}/pay")
    fun toCashoutPay(@Path("code") code: String, @Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 商金角色提现， 并返回网页商金地址和参数
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/{code}/pay")
    fun toCashoutPayWeb(@Path("code") code: String, @Query("payPwd") psw: String?): Call<BaseRsps<Map<String, String>>>

    /**
     * 发送支付时的短信验证码
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/{code}/sms")
    fun toSendPaySMS(@Path("code") code: String, @Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 添加银行卡时， 验证短信
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/{code}/check")
    fun toCheckPaySms(@Path("code") code: String, @Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 微信或者支付宝错误时在发送验证短信的时候使用
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/{code}/pay")
    fun toCashoutPayWithSms(@Path("code") code: String, @Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 支付失败， 重新发送短信
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/{code}/sms")
    fun toReSendSms(@Path("code") code: String): Call<BaseRsps<String>>

    /**
     * 获取升级的支付宝订单id
     */
    fun toCreateALiPayTrade(): Call<BaseRsps<String>>

    /**
     * 获取升级的支付订单
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/circle/level-up-pay/{payby}/{level}")
    fun levelUpAlipay(@Path("payby") payby: String?,
                      @Path("level") level: String?): Call<BaseRsps<PayTradeBean>>

    /**
     * 收取e豆列表
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/view/bean/record/list")
    fun getEBeanList(@Body body: RequestBody): Call<BaseRsps<List<EBeanBean>>>

    /**
     * e消息右上角的提示信息
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("view/message/ebeans/clear")
    fun getEBeanMessage(): Call<BaseRsps<MsgBean>>

    /**
     * 绑定摄像头卡-获取已授权品牌
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/videoCard/bandList")
    fun getVideoCardBandList(): Call<BaseRsps<String>>

    /**
     * 绑定摄像头卡-获取授权品牌对应的产品信息
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/videoCard/itemsList")
    fun getVideoCardItemList(@Body body: RequestBody): Call<BaseRsps<List<ItemVedioCardDoBean>>>

    /**
     * 订单支付时查询摄像头订单
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/videoCard/check")
    fun checkVideoCardItem(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 摄像头服务支付
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/videoCard/pay/{code}")
    fun toPayVideoCard(@Body body: RequestBody, @Path("code") code: String): Call<BaseRsps<PayTradeBean>>

    /**
     * 摄像头套餐查询
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/bmop/videoCard/record")
    fun getVideoCardeRchargeList(@Query("page") page: Int, @Query("size") size: Int): Call<BaseRsps<VideoCardRechargeSteamBean>>


    /**
     * 加油卡产品列表
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/gasCard/item/list")
    fun getPetroCardList(@Body body: RequestBody): Call<BaseRsps<List<PetroCardRechargeBean>>>

    /**
     * 加油卡订单查询
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/bmop/gasCard/record")
    fun getPetroCardRechargeRecord(@Query("page") page: Int, @Query("size") size: Int): Call<BaseRsps<PetroCardRechargeSteamBean>>

    /**
     * 加油卡账户信息查询
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/gasCard/account/info")
    fun checkPetroCardsAccount(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 加油卡检查
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/gasCard/check")
    fun checkPetroCardItem(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 加油卡支付
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/gasCard/pay/{code}")
    fun toPayPetroCard(@Body body: RequestBody, @Path("code") code: String): Call<BaseRsps<PayTradeBean>>

    /**
     * Parameterless GET for the user's previously used fuel cards. It parses entries as
     * PetroCardRechargeBean, the same type getPetroCardList uses for product items, so the fields
     * a caller can rely on depend on which endpoint filled the object.
     */
    @GET("/bmop/gasCard/history/account")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getMyHistoryPetroCards(): Call<BaseRsps<List<PetroCardRechargeBean>>>


    /**
     * 生活缴费 获取生活列表
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/index/category/list")
    fun getLifeList(): Call<BaseRsps<List<LifeListBean>>>

    /**
     * 生活缴费 查询商家id
     * Aggregation-pay-----
     */
    @GET("/bmop/life/dict")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getLifeBmopDict(): Call<BaseRsps<List<CityBean>>>

    /**
     * 生活缴费 查询商家
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/life/list")
    fun getLifeFirmList(@Body body: RequestBody, @Query("page") page: Int): Call<BaseRsps<List<CityBean>>>

    /**
     * 生活缴费 主页商家支付产品查询
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/life/product")
    fun getLifePayProduct(@Body body: RequestBody): Call<BaseRsps<List<LifePayCardInfo>>>

    /**
     * 生活缴费 支付
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/life/pay/{code}")
    fun toPayLife(@Body body: RequestBody, @Path("code") code: String): Call<BaseRsps<PayTradeBean>>

    /**
     * 获取用户电话费充值金额
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cost/list")
    fun getCostList(): Call<BaseRsps<List<PhoneRecargeBean>>>

    /**
     * 电话费充值支付
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cost/pay/{code}")
    fun toRechargePhone(@Body body: RequestBody, @Path("code") code: String): Call<BaseRsps<PayTradeBean>>

    /**
     * 查询流量类型
     */
    @GET("/bmop/flow/list")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getRechargeFlowType(): Call<BaseRsps<List<String>>>

    /**
     * 查询流量充值列表
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/flow/products")
    fun getRechargeFlowProducts(@Body body: RequestBody): Call<BaseRsps<List<PhoneRecargeBean>>>

    /**
     * 流量充值下订单到平台
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/bmop/flow/pay/{code}")
    fun toRechargeFlow(@Body body: RequestBody, @Path("code") code: String): Call<BaseRsps<PayTradeBean>>

    /**
     * The state segment picks which recharge history is read. For example, state "flow", page 1
     * and size 20 gives /bmop/flow/record?page=1&size=20. With "gasCard" this hits the same URL as
     * getPetroCardRechargeRecord, but the response is parsed as RechargeSteamBean instead of
     * PetroCardRechargeSteamBean. The value is URL-encoded as a single path segment.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/bmop/{state}/record")
    fun getRechargeSteam(@Path("state") state: String, @Query("page") page: Int, @Query("size") size: Int): Call<BaseRsps<RechargeSteamBean>>


    /**
     * Criteria such as paging travel in the JSON body. The response type GiftDetailBean is
     * identical to toGetDetailList, so the two calls differ only in path and the caller can reuse
     * one parsing path.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/gift/my/list")
    fun getMyGiftList(@Body body: RequestBody): Call<BaseRsps<GiftDetailBean>>

    /**
     * Shares the body parameter and GiftDetailBean result with getMyGiftList and posts to
     * /gift/detail/list instead. Swapping one method for the other changes only which backend list
     * is read, not how the response is handled.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/gift/detail/list")
    fun toGetDetailList(@Body body: RequestBody): Call<BaseRsps<GiftDetailBean>>


    //红包--------------------

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/question/list")
    fun getRedpacketQAList(@Body body: RequestBody): Call<BaseRsps<RedPacketQAListBean>>

    /**
     * Posts to the same /question prefix as getRedpacketQAList, which returns RedPacketQAListBean.
     * This call returns only a String, so whether the submission was accepted must be read from
     * the BaseRsps wrapper rather than from a payload model.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/question/consumerQA")
    fun updateRedpacketQA(@Body body: RequestBody): Call<BaseRsps<String>>


    /**
     * 礼包领取
     */

    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/gift/list")
    fun getGiftLst(@Query("page") page: Int, @Query("size") size: Int): Call<BaseRsps<RedPacketListBean>>


    /**
     * 平台检查是否有礼包
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/checkGift")
    fun checkGift(): Call<BaseRsps<GiftBean>>

    /**
     * 检查升级
     */

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/checkLevelUp")
    fun checkLevelUp(): Call<BaseRsps<CheckLevelUpBean>>

    /**
     * 领取礼包点送
     */

    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/gift/open/{id}")
    fun toOpenGift(@Path("id") id: String): Call<BaseRsps<Int>>

    /**
     * 领取收益
     */

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/profittips/obtainprofit")
    fun obtainProfit(@Body body: RequestBody): Call<BaseRsps<String>>


    /**
     * Shares the /profittips prefix with obtainProfit. This call reads ConsumeRedpacketItemBean
     * through a JSON body, while obtainProfit posts a body and gets back only a String.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/profittips/index")
    fun getProfitTipList(@Body body: RequestBody): Call<BaseRsps<ConsumeRedpacketItemBean>>

    // deliver----------------------------


    /**
     * 取消送货订单
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/shansong/cancel/{id}")
    fun delateDeliverOrder(@Path("id") id: String?): Call<BaseRsps<DelateOrderInfo>>


    /**
     * 送货列表查询
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/shansong/list")
    fun getDeliverOrderList(): Call<BaseRsps<List<DeliverOrderBean>>>

    /**
     * 送货详情
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/shansong/detail/{id}")
    fun getOrderInfo(@Path("id") id: String?): Call<BaseRsps<DeliverOrderBean?>?>


    /**
     * 刷单费用
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/shansong/calc")
    fun getGoodsPrice(@Body body: RequestBody): Call<BaseRsps<DeliverPriceBean>>

    /**
     * 创建送货订单
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/shansong/crt-order")
    fun creatDeliverOrder(@Body body: RequestBody): Call<BaseRsps<String>>


    /**
     * 我的收益详情
     */
    @GET("/my/flow/detail/{code}")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getFlowDetail(@Path("code") code: String, @Query("id") id: String): Call<BaseRsps<StreamGoldDetailBean>>

    /**
     * 注册id查询注册
     */
    @POST("/register")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun register(@Body body: RequestBody): Call<BaseRsps<GetRegisterBean>>

    /**
     * 阿里云 OSS 临时凭证
     */
    @GET("/sts/abc")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getOssToken(): Call<BaseRsps<OssToken>>

    /**
     * 绑定流程中调用
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("my/getIdent")
    fun toGetIdent(): Call<BaseRsps<BindCardInfo>>

    /**
     * 添加银行卡---- （绑定银行卡）
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("my/addBankCard/")
    fun checkBankCardSms(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 添加提现银行卡-- （提现 发送短信）
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("my/addBankCard/sendSms")
    fun getBankCardSms(@Body body: RequestBody): Call<BaseRsps<String>>


    /**
     * 添加储蓄账户卡 ---- （绑定储蓄卡）
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("my/addDebitBankCard")
    fun checkDebitBankCardSms(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 添加提现储蓄卡-- （提现 发送短信）
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("my/addDebitBankCard/sendSms")
    fun getDebitBankCardSms(@Body body: RequestBody): Call<BaseRsps<String>>

    //------------ 个人中心换绑---------------//

    /**
     * 查询信息
     */
    @GET("/my/debit/card/info2")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun addDebitCardInfo(): Call<BaseRsps<DebitCardInfo>>

    /**
     * 发送短信
     */

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/addDebit/sms")
    fun addDebitSendSMS(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 储蓄卡换绑
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/my/addDebit/add/save")
    fun addDebitSave(@Body body: RequestBody): Call<BaseRsps<String>>


    //------------微信分享图片与链接-------------------------------------------------

    @GET
    @Headers("Content-type:application/json;charset=UTF-8")
    @Streaming
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>


    /**
     * 获取消息列表
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/view/message/list")
    fun getMessageList(@Body body: RequestBody): Call<BaseRsps<List<MsgBean>>>


    /**
     * 获取消息详情
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/view/message/info")
    fun getMessageInfo(@Body body: RequestBody): Call<BaseRsps<MsgBean>>

    /**
     * 获取菜单上面的消息数量
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/view/message/count")
    fun LoadMenuCount(): Call<BaseRsps<List<MsgCountBean>>>


    //-------------------------申请提现----------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * 商家刷POS本月搧刀记录
     */

    @Headers("Content-type:application/x-www-form-urlencoded")
    @POST("/flm/pos/order/list")
    fun getFlmDeviceOrderList(@Body body: RequestBody): Call<BaseRsps<LklDeviceOrderListBean>>

    /**
     * 放大米检查是否可以拉取
     */

    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/cashout/flm/pull-data/check")
    fun checkFlm(): Call<BaseRsps<Boolean>>


    /**
     * 拉取
     */

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/flm/pull-data")
    fun pullFlmData(): Call<BaseRsps<String>>

    /**
     * 拉取的时候显示首页的banner
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/flmBannerStatus")
    fun flmBannerStatus(): Call<BaseRsps<FlmBannerStatusBean>>

    // **********************  FLM         ************************

    /**
     * 检查是否有回馈礼
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/checkFlmGift")
    fun flmCheckGift(): Call<BaseRsps<FlmCheckGiftBean>>

    /**
     * 获取支付订单号
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/flm/pay")
    fun flmGetPayOrderNo(@Body body: RequestBody): Call<BaseRsps<String>>

    /**
     * 获取参加的活动信息
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("/cashout/flm/flmGiftNotes")
    fun flmGiftNotes(): Call<BaseRsps<ActiveTaskBean>>

    /**
     * 获取pos刷卡机信息
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/flm/pos/getInfo")
    fun flmGetPosDeviceInfo(): Call<BaseRsps<PosDevicesInfoBean>>


    /**
     * 订单支付
     */
    @Headers("Content-type:application/x-www-form-urlencoded")
    @POST("/flm/pos/order/pay/{code}")
    fun toPayFlmPosDevice(@Body body: RequestBody, @Path("code") code: String): Call<BaseRsps<PayTradeBean>>

    /**
     * 查询订单
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/flm/pos/order/info/{id}")
    fun flmCheckOrderInfo(@Body body: RequestBody, @Path("id") id: String): Call<BaseRsps<String?>?>

    // **********************  LKL拉卡拉         ************************

    /**
     * 查询订单
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/lkl/checkOrderInfo/{orderNo}")
    fun lklCheckOrderInfo(@Body body: RequestBody, @Path("orderNo") orderNo: String): Call<BaseRsps<String>>

    /**
     * 之前需要先获取轮询数组
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/lkl/checkMerchantInfo")
    fun lklCheckMerchantInfo(): Call<BaseRsps<LklOrderBean>>

    /**
     * 查询商户信息
     */
    @Headers("Content-type:application/x-www-form-urlencoded")
    @POST("/cashout/lkl/checkMerchantPosInfo")
    fun lklCheckMerchantPosInfo(@Body body: RequestBody): Call<BaseRsps<LklNewOrderBean>>

    /**
     * Form-encoded branch-bank lookup under the /cashout/lkl routes. Its element type
     * LklBranchBankBean matches getCashoutBranchBanks and getMerchantBranchBankname, so results
     * from all three can populate the same model. The body must already be form-encoded because
     * the declared header replaces its media type.
     */
    @Headers("Content-type:application/x-www-form-urlencoded")
    @POST("/cashout/lkl/getBankPayNo")
    fun lklGetBranchBankNo(@Body body: RequestBody): Call<BaseRsps<List<LklBranchBankBean>>>

    /**
     * JSON-bodied registration that returns LklOrderBean, the same type as lklCheckMerchantInfo
     * and lklPosPay. Callers therefore read all three responses with one model, although the
     * fields each endpoint fills cannot be told from this interface.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/lkl/register")
    fun lklMerchantRegister(@Body body: RequestBody): Call<BaseRsps<LklOrderBean>>
    /**
     * 老拉卡拉刷卡
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/cashout/lkl/pay")
    fun lklPosPay(@Body body: RequestBody): Call<BaseRsps<LklOrderBean>>
    /**
     * -----------------------***新拉卡拉--------------------------------------------------------------
     */

    /**
     * 获取pos刷卡机信息
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/lkl/pos/getInfo")
    fun lklGetPosDeviceInfo(): Call<BaseRsps<PosDevicesInfoBean>>

    /**
     * 商家刷FOS本月搧刀记录
     */

    @Headers("Content-type:application/x-www-form-urlencoded")
    @POST("/lkl/pos/order/list")
    fun getLklDeviceOrderList(@Body body: RequestBody): Call<BaseRsps<LklDeviceOrderListBean>>


    /**
     * 订单支付
     */
    @Headers("Content-type:application/x-www-form-urlencoded")
    @POST("/lkl/pos/order/pay/{code}")
    fun toPayLklPosDevice(@Body body: RequestBody, @Path("code") code: String): Call<BaseRsps<PayTradeBean>>


    /**
     * 查询社保类型 ZA
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @GET
    fun getZAInsuranceType(@Url apiZA: String = AppManager.apiZA + "za/type"
    ): Call<BaseRsps<List<InsuZATypeBean>>>

    @GET
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getZAInsuranceProductDetail(@Url apiZA: String): Call<BaseRsps<String>>


    /**
     * 查询社保列表 ZA
     */
    @GET
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getZAInsuranceProductList(@Url apiZA: String = AppManager.apiZA + "za/list"
                                  , @Query("recommend") recommend: Boolean?
                                  , @Query("type") type: String?
                                  , @Query("size") size: Int?
                                  , @Query("page") page: Int?
    ): Call<BaseRsps<InsuZAListBean>>


    /**
     * 查询商户社保状态
     */
    @GET("/my/insurance-no")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getMyInsLicense(): Call<BaseRsps<InsuMyLicenseBean>>

    /**
     * 查询社保订单列表
     */
    @GET
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getZAInsuranceOrderList(@Url apiZA: String = AppManager.apiZA + "za/order/list"
                                , @Query("size") size: Int?
                                , @Query("page") page: Int?
    ): Call<BaseRsps<InsuZAOrderListBean>>

    /**
     * 查询社保订单详情
     */
    @GET
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getZAInsuranceOrderDetail(@Url apiZA: String): Call<BaseRsps<InsuZADetailBean>>

    /**
     * 获取所有的首页菜单列表，包括搜藏内容的数据
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("index/category/indexAndBannerList")
    fun getNewHomeData(): Call<BaseRsps<List<NewHomeBean>>>
}
