package com.briledex.ecentm.consumer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.core.ad.AdWebActivity
import com.briledex.ecentm.consumer.core.card.AddCardActivity
import com.briledex.ecentm.consumer.core.card.AddDebitCardActivity
import com.briledex.ecentm.consumer.core.card.ApplyCreditCardMainActivity
import com.briledex.ecentm.consumer.core.catering.CateringH5Activity
import com.briledex.ecentm.consumer.core.circle.LevelUpActivity
import com.briledex.ecentm.consumer.core.deliver.OrderConfirmationActivity
import com.briledex.ecentm.consumer.core.home.bean.NewLifeBean
import com.briledex.ecentm.consumer.core.insurance.InsuranceH5Activity
import com.briledex.ecentm.consumer.core.insurance.InsuranceTabMainActivity
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.pay.BPayActivityV2
import com.briledex.ecentm.consumer.core.paylife.PayLifeActivity
import com.briledex.ecentm.consumer.core.pospay.BuyDeviceActivity
import com.briledex.ecentm.consumer.core.pospay.SKBMainActivity
import com.briledex.ecentm.consumer.core.pospayfreemy.FLMMainActivity
import com.briledex.ecentm.consumer.core.qrpay.H5PayActivity
import com.briledex.ecentm.consumer.core.qrpay.ScanActivity
import com.briledex.ecentm.consumer.core.rechargepetro.RechargePetroMainActivity
import com.briledex.ecentm.consumer.core.rechargephone.RechargeFlowActivity
import com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneActivity
import com.briledex.ecentm.consumer.core.rechargevideo.RechargeVideoCardActivity
import com.briledex.ecentm.consumer.core.redpacket.BRedPackedMainActivity
import com.briledex.ecentm.consumer.core.redpacket.ConsumeRedPacketListActivity
import com.briledex.ecentm.consumer.core.share.ShareMaterialListActivity
import com.briledex.ecentm.consumer.core.shop.ShopH5Activity
import com.briledex.ecentm.consumer.core.state.EmptyActivity
import com.briledex.ecentm.consumer.core.user.BUserLoginActivity
import com.briledex.ecentm.consumer.core.usermanual.UsereManualWebActivity
import com.briledex.ecentm.consumer.core.wallet.DrawGoldTypeActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.event.LvUpEvent
import com.briledex.ecentm.consumer.model.event.PayActEvent
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean
import com.briledex.ecentm.consumer.model.pojo.LklNewOrderBean
import com.briledex.ecentm.consumer.model.pojo.StreamGoldBean

import retrofit2.Call

/**
 * Singleton holding the route names and the dispatch methods; its only mutable state is
 * detailCall, which is shared by every caller.
 */
object Router {
    /**
     * App路由跳转的基础路径
     */
    const val BASE = "APP://"

    /**
     * 重置登录密码
     */
    const val IFORGOT = "iforgot"

    /**
     * 登录动作
     */
    const val LOGIN = "login"

    /**
     * 注册动作
     */
    const val SIGNUP = "signup"

    /**
     * 共享分红 页面
     */
    const val CIRCLE = "circle"

    /**
     * 会员列表 页面
     */
    const val CIRCLE_MEMBER = "/consumer/circle/member"
    const val CIRCLE_MEMBERS = "circle-members"

    /**
     * 升级圈 页面
     */
    const val LEVEL_UP = "circle-promote"

    /**
     * 我的
     */
    const val MY = "my"

    /*
        * 我的的页面的h5, 例如服务协议
        * */
    const val ABOUT_US = "about-us"

    /**
     * 点击我的钱包
     */
    const val WALLET = "wallet"

    /**
     * 安全设置 页面
     */
    const val MY_SECURITY = "my-security"

    /**
     * 安全设置 - 登录密码 页面
     */
    const val MY_SECURITY_LOGIN_PWD = "my-security-login-pwd"

    /**
     * 安全设置 - 支付密码 页面
     */
    const val MY_SECURITY_PAY_PWD = "my-security-pay-pwd"

    /**
     * 我的认证 页面
     */
    const val MY_REAL_NAME = "my-real-name"

    /**
     * 设置 页面
     */
    const val MY_SETTING = "my-setting"

    /**
     * 打开用户手册
     */
    const val USER_MANUAL = "user-manual"

    /**
     * 打开我的手册 (页)
     */
    const val MY_MANUAL = "my-manual"

    /**
     * 首页
     */
    const val INDEX = "index"

    /**
     * 收钱
     */
    const val QR_PAYEE = "qr-payee"

    /**
     * 可用的余额列表 页面
     */
    const val WALLET_JOURNAL = "wallet-journal"

    /**
     * 提现 页面
     */
    const val WALLET_WITHDRAW = "wallet-withdraw"

    /**
     * 绑定电子钱包
     */
    const val WALLET_BIND_CARD_WITHDRAW = "wallet-bind-card-withdraw"

    /**
     * 绑定信用卡
     */
    const val WALLET_BIND_CARD_CREDIT = "wallet-bind-card-credit"

    /**
     * 绑定对账卡
     */
    const val WALLET_BIND_CARD_STATEMENT = "wallet-bind-card-statement"

    /**
     * 生活缴费
     */
    const val PAY_FOR_LIFE = "pay-for-life"

    /**
     * 手机充值
     */
    const val RECHARGE_PHONE = "phone-recharge"

    /**
     * 流量充值
     */
    const val RECHARGE_FLOW = "phone-flow"


    /**
     * 中安保险
     */
    const val INSURANCE_ZA = "insurance-za"
    /**
     * 拉卡拉POS机购买
     */
    const val LKL_BUY_POS = "lkl-buy-pos"

    /**
     * 页面跳转
     *
     * @param url 跳转链接
     * @param 当url = phone-recharge 时代表是手机充值 当url= pay-for-life 时为生活缴费
     */
    fun skipBanner(activity: Activity, url: String) {
        if ("$BASE$LOGIN".equals(url, true)) { // 登录
            activity.startActivity(Intent(activity, BUserLoginActivity::class.java))
        } else if ("$BASE$SIGNUP".equals(url, true)) { // 注册 - 提升圈
            // Calls finish on every activity in AppManager's list before launching the level-up
            // screen. The launch still goes through the passed activity after its finish may have
            // been requested.
            for (act in AppManager.getInstance().actList) {
                act.finish()
            }
            activity.startActivity(Intent(activity, LevelUpActivity::class.java))
        } else if ("$BASE$ABOUT_US".equals(url, true) || "$BASE$USER_MANUAL".equals(url, true)) { // 服务协议
            activity.startActivity(Intent(activity, UsereManualWebActivity::class.java).putExtra("url", url))
        } else if ("$BASE$RECHARGE_PHONE".equals(url, true)) {
            activity.startActivity(Intent(activity, RechargePhoneActivity::class.java))
        } else if ("$BASE$RECHARGE_FLOW".equals(url, true)) {
            activity.startActivity(Intent(activity, RechargeFlowActivity::class.java))
        } else if ("$BASE$PAY_FOR_LIFE".equals(url, true)) {
            activity.startActivity(Intent(activity, PayLifeActivity::class.java))
        } else if ("$BASE$GET_GIFT".equals(url, true)) {
            activity.startActivity(Intent(activity, BRedPackedMainActivity::class.java))
        } else if ("$BASE$QR_PAYEE".equals(url, true)) {
            activity.startActivity(Intent(activity, ScanActivity::class.java))
        }
    }

    /**
     * 生活缴费
     */
    open fun skipLife(activity: Activity, itemBean: HomeLifeBean) {
        // Labels are compared exactly and in order. Any label not listed falls through to
        // EmptyActivity, so a tile whose text changes lands on the empty screen.
        if (itemBean.lifeName == "银联快捷") {//银联快捷
            // The pay event is posted before BPayActivityV2 starts, and this launch sets no Intent
            // extras.
            AppManager.getInstance().post(PayActEvent("银联快捷", "正在支付", UserRepertory.getUser()))
            activity.startActivity(Intent(activity, BPayActivityV2::class.java))
        } else if (itemBean.lifeName == "拉卡拉收款") {
            activity.startActivity(Intent(activity, SKBMainActivity::class.java))
        } else if (itemBean.lifeName == "手机充值") {
            // This routes through the String skipBanner instead of starting the activity directly,
            // so both entry points share one route table.
            skipBanner(activity, "$BASE$RECHARGE_PHONE")
        } else if (itemBean.lifeName == "流量充值") {
            skipBanner(activity, "$BASE$RECHARGE_FLOW")
        } else if (itemBean.lifeName == "生活缴费") {
            skipBanner(activity, "$BASE$PAY_FOR_LIFE")
        } else if (itemBean.lifeName == "视频卡充值") {
            activity.startActivity(Intent(activity, RechargeVideoCardActivity::class.java))
        } else if (itemBean.lifeName == "红包列表") {
            activity.startActivity(Intent(activity, ConsumeRedPacketListActivity::class.java))
        } else if (itemBean.lifeName == "加油服务") {
            activity.startActivity(Intent(activity, RechargePetroMainActivity::class.java))
        } else if (itemBean.lifeName == "保险服务") {
            activity.startActivity(Intent(activity, InsuranceTabMainActivity::class.java))
        } else if (itemBean.lifeName == "快递查询") {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW

            // This opens an implicit ACTION_VIEW Intent, so Android picks an app that can show the
            // web page instead of an in-app screen.
            intent.data = Uri.parse("https://m.kuaidi100.com/")
            activity.startActivity(intent)
        } else if (itemBean.lifeName == "电影购票") {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW

            intent.data = Uri.parse("http://maoyan.com/#movie")
            activity.startActivity(intent)
        } else if (itemBean.lifeName == "信用卡申请") {
            activity.startActivity(Intent(activity, ApplyCreditCardMainActivity::class.java))
        } else if (itemBean.lifeName == "众云酒店") {
            // The name and link are wrapped in a BannerBean and passed to the BannerBean overload
            // of skipBanner, whose checks pick the screen.
            skipBanner(activity, BannerBean(itemBean.lifeName,
                    "http://203.0.113.10/sites/m/index.php?m=goods&c=category&a=store_list&cid=1342"))
        } else if (itemBean.lifeName == "美食周边") {
            skipBanner(activity, BannerBean(itemBean.lifeName,
                    "http://203.0.113.10/sites/m/index.php?m=goods&c=category&a=store_list&cid=1343"))
        } else if (itemBean.lifeName == "闪送") {
            activity.startActivity(Intent(activity, OrderConfirmationActivity::class.java))
        }else {
            activity.startActivity(Intent(activity, EmptyActivity::class.java))
        }


    }

    /**
     * 生活（点）
     */
    open fun newSkipLife(activity: Activity, itemBean: NewLifeBean) {
        // This covers the same labels as skipLife, read from name, and adds several more that post
        // a BannerBean and open an H5 screen. Anything unlisted goes to EmptyActivity.
        if (itemBean.name == "银联快捷") {//银联快捷
            AppManager.getInstance().post(PayActEvent("银联快捷", "正在支付", UserRepertory.getUser()))
            activity.startActivity(Intent(activity, BPayActivityV2::class.java))
        } else if (itemBean.name == "拉卡拉收款") {
            activity.startActivity(Intent(activity, SKBMainActivity::class.java))
        } else if (itemBean.name == "手机充值") {
            skipBanner(activity, "$BASE$RECHARGE_PHONE")
        } else if (itemBean.name == "流量充值") {
            skipBanner(activity, "$BASE$RECHARGE_FLOW")
        } else if (itemBean.name == "生活缴费") {
            skipBanner(activity, "$BASE$PAY_FOR_LIFE")
        } else if (itemBean.name == "视频卡充值") {
            activity.startActivity(Intent(activity, RechargeVideoCardActivity::class.java))
        } else if (itemBean.name == "红包列表") {
            activity.startActivity(Intent(activity, ConsumeRedPacketListActivity::class.java))
        } else if (itemBean.name == "加油服务") {
            activity.startActivity(Intent(activity, RechargePetroMainActivity::class.java))
        } else if (itemBean.name == "保险服务") {
            activity.startActivity(Intent(activity, InsuranceTabMainActivity::class.java))
        } else if (itemBean.name == "众安保险") {
            activity.startActivity(Intent(activity, InsuranceTabMainActivity::class.java))
        } else if (itemBean.name == "快递查询") {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW

            intent.data = Uri.parse("https://m.kuaidi100.com/")
            activity.startActivity(intent)
        } else if (itemBean.name == "电影购票") {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW

            intent.data = Uri.parse("http://maoyan.com/#movie")
            activity.startActivity(intent)
        } else if (itemBean.name == "信用卡申请") {
            activity.startActivity(Intent(activity, ApplyCreditCardMainActivity::class.java))
        } else if (itemBean.name == "众云酒店") {
            skipBanner(activity, BannerBean(itemBean.name,
                    "http://203.0.113.10/sites/m/index.php?m=goods&c=category&a=store_list&cid=1342"))
        } else if (itemBean.name == "美食周边") {
            skipBanner(activity, BannerBean(itemBean.name,
                    "http://203.0.113.10/sites/m/index.php?m=goods&c=category&a=store_list&cid=1343"))
        } else if (itemBean.name == "闪送") {
            activity.startActivity(Intent(activity, OrderConfirmationActivity::class.java))
        } else if (itemBean.name == "商城") {//O2O
            // This branch posts a fixed URL, while the next two post the tile's own linkUrl under
            // the same title.
            AppManager.getInstance().post(BannerBean("e分钱商城","https://shop.example/sites/m/index.php?m=user&c=privilege&a=app_login"))
            activity.startActivity(Intent(activity, ShopH5Activity::class.java))
        }else if (itemBean.name == "联合商家") {//联合商家
            AppManager.getInstance().post(BannerBean("e分钱商城",itemBean.linkUrl))
            activity.startActivity(Intent(activity, ShopH5Activity::class.java))
        }else if (itemBean.name == "会员服务") {//会员服务
            AppManager.getInstance().post(BannerBean("e分钱商城",itemBean.linkUrl))
            activity.startActivity(Intent(activity, ShopH5Activity::class.java))
        }else if (itemBean.name == "餐饮") {//H5餐饮
            AppManager.getInstance().post(BannerBean("餐饮",itemBean.linkUrl))
            activity.startActivity(Intent(activity, CateringH5Activity::class.java))
        }else if (itemBean.name == "付临门收款") {//付临门收款
          // The smart cast is needed for the progress dialog and mFLMPacketDialogFrag. When the
          // activity is not MainActivity, this label starts nothing, and it does not reach the
          // EmptyActivity branch either.
          if(activity is MainActivity){
              activity.showProgressDialog("正在检查用户信息，请稍后")
              // The merchant check runs with the argument "flm", and its result decides between
              // the main screen for this label and the dialog fragment.
              ApiService.getInstance().lklCheckMerchantPosInfo("flm").enqueue(object : BaseCallBack<BaseRsps<LklNewOrderBean>>() {
                  override fun onSuccess(baseRsps: BaseRsps<LklNewOrderBean>?) {
                      val bean = baseRsps?.data
                      // 存在订单 -> 检测订单状态对应跳转
                      if (bean != null && bean.posOrderStatus == 1) {
                          activity.startActivity(Intent(activity, FLMMainActivity::class.java))
                          return
                      }

                      if(activity is MainActivity){
                          // A fragment that is already added cannot be shown again with
                          // show(manager, tag), so an added fragment is made visible through a
                          // transaction instead.
                          if(activity.mFLMPacketDialogFrag.isAdded){
                              activity.supportFragmentManager.beginTransaction()
                                      .show(activity.mFLMPacketDialogFrag)
                                      .commit()
                          }else{
                              val m = activity.mFLMPacketDialogFrag
                              // The first time, the dialog fragment is attached under the tag
                              // "tagFlmBonusBanner".
                              m.show(activity.supportFragmentManager,"tagFlmBonusBanner")
                          }
                      }

                  }

                  override fun onError(code: Int?, s: ErrorRsps?) {
                      LoggerPrinter.log(Log.ERROR, null, s?.toString() ?: "null")
                      // 显示异常弹窗并给出短信码通道
                      showErrorTipDialogBySms(this, activity.supportFragmentManager, s)
                  }

                  // Dismisses the progress dialog opened before the request.
                  override fun onEnd() {
                      super.onEnd()
                      activity.proDialogDismiss()
                  }
              })
          }
        }else {
            activity.startActivity(Intent(activity, EmptyActivity::class.java))
        }


    }

    /**
     * Holds the detail request started by the BannerBean skipBanner. A second call replaces it,
     * and onEnd sets it back to null.
     */
    private var detailCall: Call<BaseRsps<String>>? = null

    /**
     * banner bean
     */
    open fun skipBanner(activity: Activity, itemBean: BannerBean?) {
        if (itemBean?.url2 != null && itemBean.url2 == "http://zhongan") {//中安保险
            detailCall = ApiService.getInstance().getZAInsuranceProductDetail(itemBean.url)
            detailCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
                override fun onSuccess(baseRsps: BaseRsps<String>?) {
                    val url = baseRsps?.data
                    // The returned link must be non-empty and start with "http"; a value such as
                    // "abc" shows a toast and opens nothing.
                    if (url.isNullOrEmpty() || (url != null && !url.startsWith("http"))) {
                        activity.Terror("详情链接URL无效")
                        return
                    }
                    // The link is re-posted under the banner's name, and only then is
                    // InsuranceH5Activity started.
                    AppManager.getInstance().post(BannerBean(itemBean.bannerName, url))
                    activity.startActivity(Intent(activity, InsuranceH5Activity::class.java))
                }

                override fun onEnd() {
                    // Clears the shared field before the base onEnd runs.
                    detailCall = null
                    super.onEnd()
                }

                // Failures of the detail request show a toast.
                override fun onError(code: Int?, s: ErrorRsps?) {
                    LoggerPrinter.log(Log.ERROR, null, s?.toString() ?: "null")
                    activity.Terror("获取详情失败，请稍后重试")
                }
            })
            return
        }

        if ("$BASE$SHARE_MATERIAL".equals(itemBean?.url, true)) { //用户素材列表
            activity.startActivity(Intent(activity, ShareMaterialListActivity::class.java))
        } else if ("$BASE$LKL_BUY_POS".equals(itemBean?.url, true)) { //拉卡拉购买pos机
            activity.startActivity(Intent(activity, BuyDeviceActivity::class.java))
        } else if ("$BASE$INSURANCE_ZA".equals(itemBean?.url, true)) { //中安保险
            activity.startActivity(Intent(activity, InsuranceTabMainActivity::class.java))
        } else if ("APP://index-shansong".equals(itemBean?.url, true)) { //闪送
            activity.startActivity(Intent(activity, OrderConfirmationActivity::class.java))
        } else if ("APP://index-zhongan".equals(itemBean?.url, true)) { //众安
            activity.startActivity(Intent(activity, InsuranceTabMainActivity::class.java))
        } else if (itemBean?.url == null || itemBean.url?.isBlank() == true) {
            // 空 ignore
            return
        } else if (itemBean?.url != null && itemBean.url!!.startsWith("http")) { //一般H5
            AppManager.getInstance().post(itemBean)
            activity.startActivity(Intent(activity, AdWebActivity::class.java))
        } else if ("$BASE$LEVEL_UP".equals(itemBean?.url, true)) { //升级圈
            // The user's current level and the banner image are posted for the level-up screen.
            // This branch compares ignoring case, unlike the String overload, which has no
            // level-up route.
            AppManager.getInstance().post(LvUpEvent(UserRepertory.getUser().userLv, itemBean?.img))
            activity.startActivity(Intent(activity, LevelUpActivity::class.java))
        } else if (itemBean?.url != null && itemBean.url != null) {
            skipBanner(activity, itemBean.url!!)
        }
    }

    /**
     * 跳转绑卡页面
     */
    open fun skipToBindCard(activity: Activity, isDebit: Boolean = false) {
        // The default false opens AddCardActivity, and true opens AddDebitCardActivity.
        if (isDebit) {
            activity.startActivity(Intent(activity, AddDebitCardActivity::class.java))
        } else {
            activity.startActivity(Intent(activity, AddCardActivity::class.java))
        }
    }

    /**
     * 跳转到金库详情页面
     */
    open fun skipStreamDetail(activity: Activity, streamGoldBean: StreamGoldBean) {
        // The bean is posted before DrawGoldTypeActivity starts, because this launch sets no
        // Intent extras.
        AppManager.getInstance().post(streamGoldBean)
        activity.startActivity(Intent(activity, DrawGoldTypeActivity::class.java))
    }
    /**
     * skipToH5
     */
    open fun skipToH5(activity: Activity, bannerBean: BannerBean) {
        //餐饮
        if (bannerBean.url.startsWith("https://dining.example")) {
            // The URL prefix selects the catering H5 screen. Every other URL goes to
            // H5PayActivity, and both branches post the same bean first.
            AppManager.getInstance().post(bannerBean)
            activity.startActivity(Intent(activity, CateringH5Activity::class.java))
        } else {
            //跳转H5
            AppManager.getInstance().post(bannerBean)
            activity.startActivity(Intent(activity, H5PayActivity::class.java))
        }
    }


    const val MY_FEEDBACK = "my-feedback"
    const val MY_SECURITY_GESTURE = "my-security-gesture"
    /**
     * 打开共享二维码
     */
    const val SHARE_QR =  "share-qr"
    /**
     * 打开共享页面
     */
    const val SHARE = "share"
    /**
     * 用户资料
     */
    const val SHARE_MATERIAL =  "share-material"
    /**
     * 打开银联用户扫码
     */
    const val UNION_PAY =  "union-pay"
    /**
     * 打开优惠卷页面
     */
    const val GET_GIFT =  "get-gift"
}
