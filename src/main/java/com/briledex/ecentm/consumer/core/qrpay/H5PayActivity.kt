/*
 * Hosts a web page inside an X5 WebView and bridges it to native payment and social sharing. A
 * sticky BannerBean event supplies the title and URL, and the page is loaded with the user's token
 * and consumer id as request headers. Page script calls JSInterface: payShare opens a share sheet
 * whose buttons fetch a share id and then share via the share SDK, while wxAppPay and aliAppPay
 * save a return URL into successUrl and hand the order to PayManager. The activity is the
 * PayCallBack, so paySuccess reloads that saved return URL.
 */
package com.briledex.ecentm.consumer.core.qrpay

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.ui.MultiStateView
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.catering.AliPayBean
import com.briledex.ecentm.consumer.core.catering.WXPayBean
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.shop.H5ShareBean
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.util.HashMap

import me.shaohui.bottomdialog.BottomDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class H5PayActivity : BaseActivity(), PayManager.PayCallBack {
    /**
     * Built once on the first share request and reused afterwards.
     */
    private var mBottomDialog: BottomDialog? = null
    /**
     * Last share payload sent by the page; toShare reads title, content, picture and link base
     * from it.
     */
    private var shareBean: H5ShareBean? = null
    override fun getLayoutResource(): Int = R.layout.activity_h5_pay
    private var banner: BannerBean? = null
    /**
     * URL of the current banner, shown in a toast when the header is double-tapped.
     */
    private var loadUrl:String? = ""
    /**
     * Share id returned by myShareId; it becomes "" when the response carries no data.
     */
    private var id: String? = null
    /**
     * Starts at construction time, so a header tap within 300 ms of the activity being built
     * already counts as a double tap.
     */
    private var lastClickTime: Long = System.currentTimeMillis()
    /**
     * These callbacks only log, except onError, which also shows a toast with the SDK message plus
     * any matching text from PropertyUtils.
     */
    private val shareListener = object : UMShareListener {
        override fun onCancel(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onCancel=分享取消===" + platform)
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            LoggerPrinter.log(Log.ERROR, null, "onError=分享出错了=====" + platform + "====" + t)
            Terror("分享出错，原因" + t.message + PropertyUtils.getPropertiesMsgByName(t.message))
        }

        override fun onResult(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onResult=分享结果=" + platform)
        }

        override fun onStart(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "start=分享开始==" + platform)

        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            this@H5PayActivity.onBackPressed()
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            finish()
        }
        // A tap that comes less than 300 ms after lastClickTime shows the URL without updating
        // lastClickTime. For example, taps at 1000 and 1200 ms give 200 < 300, so the toast
        // appears.
        findViewById<RelativeLayout>(R.id.layout_header).setOnClickListener {
            val cuttime = System.currentTimeMillis()
            if (cuttime - lastClickTime < 300)
                Tinfo("" + loadUrl)
            else
                lastClickTime = cuttime
        }
        AppManager.getInstance().register(this)
    }
    override fun onBackPressed() {
        // Back walks the page's own history first and leaves the activity only when there is
        // nothing left to go back to.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }
    override fun onDestroy() {
        val webView = findViewById<WebView>(R.id.webView)
        if (webView != null) {
            // The view is detached from its parent before it is stopped, cleared and destroyed, so
            // the layout never holds a destroyed WebView.
            val parent = webView.parent
            parent
                    ?.let {
                        (it as ViewGroup).removeView(webView)
                    }
            webView.stopLoading()
            webView.settings?.javaScriptEnabled = false
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        // Releases the share SDK's hold on this activity, then unregisters from AppManager before
        // calling super.
        UMShareAPI.get(this).release()
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }
    /**
     * Runs on the main thread with EventBus priority 5. Because it is sticky, a BannerBean posted
     * before this subscriber is registered is still delivered.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun getEvent(bean: BannerBean) {
        banner = bean
        findViewById<TextView>(R.id.tv_title).text = banner?.bannerName

        val url = banner?.url
        // A banner without a URL switches the status view to empty, and no WebView setup happens.
        if (url == null) {
            findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_EMPTY
            return
        }
        Lerror("======url======" + url)
        loadUrl = url
        // The settings are applied before loadUrl so the first page already has JavaScript, DOM
        // storage and the overview layout.
        findViewById<WebView>(R.id.webView).settings?.run {

            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            pluginState = WebSettings.PluginState.ON
            allowFileAccess = true
            allowContentAccess = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true
            loadWithOverviewMode = true
            savePassword = true
            saveFormData = true
            domStorageEnabled = true
            setSupportZoom(false)

        }
        findViewById<WebView>(R.id.webView).settings?.setDatabaseEnabled(true)
        // Geolocation data goes into a private app directory named "database".
        val dir = applicationContext.getDir("database", Context.MODE_PRIVATE)
        var fsPath = dir.path  //获取存储路径
        findViewById<WebView>(R.id.webView).settings?.setGeolocationDatabasePath(fsPath)
        findViewById<WebView>(R.id.webView).settings?.setGeolocationEnabled(true)
        findViewById<WebView>(R.id.webView).webViewClient =CustomWebClient()
        findViewById<WebView>(R.id.webView).setWebChromeClient(CustomWebChromeClient())

        // Exposes JSInterface to page script under the name "android", which is how the page
        // reaches payShare, wxAppPay and aliAppPay.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(JSInterface(), "android")
        // The token and consumerId travel as HTTP headers on this first load only. Later
        // navigations made through shouldOverrideUrlLoading do not add them.
        val map = HashMap<String, String>()
        map["token"] = UserRepertory.userToken
        map["consumerId"] = UserRepertory.getUser().userId
        Log.e("22222", "" + map["consumerId"])
        findViewById<WebView>(R.id.webView).loadUrl(loadUrl,map)
    }


    /**
     * Reached through PayManager.PayCallBack. When the last payment request gave a return URL, it
     * is loaded; otherwise the page stays as it is.
     */
    override fun paySuccess() {
        Log.e("2222222", "paySuccess")
        if (successUrl.isNotEmpty()) {
            findViewById<WebView>(R.id.webView).loadUrl(successUrl)///成功就重加载url
        }
    }

    /**
     * Written by wxAppPay and aliAppPay from the page's return_url and read by paySuccess. Every
     * new payment request overwrites it.
     */
    var successUrl: String = ""

    /**
     * A failed payment is only logged, and the page is not changed.
     */
    override fun payFailure(msg: ErrorRsps?) {
        Log.e("2222222", "payFailure+_____" + msg)
    }

    private fun showBottomDialog() {
        if (mBottomDialog == null) {
            // The share buttons are wired in bindView, so each of the four platforms leads to
            // shareFirst with its own SHARE_MEDIA value.
            mBottomDialog = BottomDialog.create(supportFragmentManager)
                    .setLayoutRes(R.layout.frag_share_to_sns_2)

            mBottomDialog?.setViewListener(object : BottomDialog.ViewListener {
                override fun bindView(v: View) {
                    v.findViewById<View>(R.id.tv_wechat_cicle)?.setOnClickListener {
                        shareFirst(SHARE_MEDIA.WEIXIN_CIRCLE)
                    }
                    v.findViewById<View>(R.id.tv_wechat_friend)?.setOnClickListener {
                        shareFirst(SHARE_MEDIA.WEIXIN)
                    }
                    v.findViewById<View>(R.id.tv_qq_zone)?.setOnClickListener {
                        shareFirst(SHARE_MEDIA.QZONE)
                    }
                    v.findViewById<View>(R.id.tv_qq_friend)?.setOnClickListener {
                        shareFirst(SHARE_MEDIA.QQ)
                    }
                }
            })
        }
        // The isAdded check means repeated payShare calls do not try to show a dialog that is
        // already on screen.
        if (mBottomDialog != null && mBottomDialog?.isAdded == false) {
            mBottomDialog?.show()
        }
    }


    /**
     * A fresh share id is requested from the server before every share. The share only starts in
     * onSuccess, and if the request fails an error dialog is shown instead.
     */
    fun shareFirst(type: SHARE_MEDIA) {

        ApiService.getInstance()
                .myShareId()
                .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                    override fun onSuccess(data: BaseRsps<String>?) {
                        id = data?.data ?: ""
                        toShare(type)

                    }

                    override fun onError(code: Int?, t: ErrorRsps?) {
                        showErrorTipDialog(this@H5PayActivity, "获取推荐信息错误，请重试")
                    }
                })
    }

    fun toShare(type: SHARE_MEDIA) {
        // The share text is the content when it is non-empty, otherwise the title, otherwise "".
        var txt = if (TextUtils.isEmpty(shareBean?.content)) {
            shareBean?.title ?: ""
        } else {
            shareBean?.content ?: ""
        }
        val WAP_SHARE_URL = if (PropertyUtils.getPropertiesByName("share.version") == "stable") {
            "?token=" + id//正式版地址
        } else {
            "?token=" + id //测试地址
        }

        // The shared link is the page-supplied pictureLinking with the share id appended. With an
        // id of "", the link is pictureLinking alone.
        val web = UMWeb(shareBean?.pictureLinking + id, shareBean?.title, txt, UMImage(this, shareBean?.pictureUrl))
        ShareAction(this@H5PayActivity)
                .withMedia(web)
                .setPlatform(type)
                .setCallback(shareListener)
                .share()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results from the platform apps back to the share SDK so it can finish the share
        // and call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
    private inner class CustomWebChromeClient : WebChromeClient() {

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
            Log.e("sssss", "onGeolocationPermissionsShowPrompt")
            // The page's position request is answered by the user's choice. Cancelling the dialog
            // counts as a refusal, and the decision is not remembered.
            AlertDialog.Builder(this@H5PayActivity)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton("允许") { _, _ -> callback?.invoke(origin, true, false) }
                    .setNegativeButton("拒绝") { _, _ -> callback?.invoke(origin, false, false) }
                    .setOnCancelListener { callback?.invoke(origin, false, false) }
                    .show()
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            // Page titles replace the banner name set in getEvent.
            findViewById<TextView>(R.id.tv_title).text = title
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
        }
    }
    /**
     * WebViewClient
     *
     */
    protected inner class CustomWebClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * Returns true on every path, so the WebView never navigates by itself. Each URL is either
         * handed to another app or loaded here through view.loadUrl.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {


            // A tel: link is given to the system dialer, and the WebView does not load it.
            if (url != null && url.startsWith("tel:")) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
//<editor-fold desc="微信">
            else if (url != null && url.contains("weixin://")) {
                val ourl = Uri.parse(url)
                val intent1 = Intent()
                intent1.action = Intent.ACTION_VIEW
                intent1.data = ourl
                try {
                    startActivity(intent1)
                } catch (e1: java.lang.Exception) {
                    AlertDialog.Builder(this@H5PayActivity)
                            .setMessage("未检测到微信客户端，请安装后重试。")
                            .setPositiveButton("知道了", null)
                            .show()
                }

                return true


            } else if (url != null && url.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                // The WeChat H5 payment check page is loaded with a fixed Referer header.
                val extraHeaders = HashMap<String, String>()
                extraHeaders["Referer"] = "http://api.merchant.example"
                view?.loadUrl(url, extraHeaders)
            }
//</editor-fold>
            //<editor-fold desc="支付宝">
            else if (url != null && url.startsWith("alipays:") || url != null && url.startsWith("alipay")) {
                try {
                    // If no app can open the link, the dialog offers to open the Alipay download
                    // page in a browser.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    AlertDialog.Builder(this@H5PayActivity)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", { dialog, which ->
                                val alipayUrl = Uri.parse("https://d.alipay.com")
                                startActivity(Intent(Intent.ACTION_VIEW, alipayUrl))
                            })
                            .setNegativeButton("取消", null)
                            .show()
                }
                return true
            } else {
                //<editor-fold desc="普通请求">
                view?.loadUrl(url)
            }
            //</editor-fold>
            //</editor-fold>
            return true
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            LoggerPrinter.log(Log.ERROR, null, "p1=" + request)
            LoggerPrinter.log(Log.ERROR, null, "p2=" + error)
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            LoggerPrinter.log(Log.ERROR, null, "p2=" + description)
            LoggerPrinter.log(Log.ERROR, null, "p3=" + failingUrl)

        }

        /**
         * Any certificate error cancels the load, so such pages stay blank.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Pages with invalid certificates are not loaded
            handler?.cancel()
        }
    }


    /**
     * These methods are called from page script through the "android" name registered in getEvent,
     * and every argument arrives as a JSON string.
     */
    inner class JSInterface {
        @JavascriptInterface
        fun payShare(bean: String) {
            Log.e("2222222", bean)
           // An empty string is ignored. Otherwise the JSON is parsed into shareBean and the share
           // sheet is shown.
           if(!bean.isEmpty()) {
                shareBean = Gson().fromJson(bean, H5ShareBean::class.java)
                shareBean?.let {
                    // 弹底部弹框
                    showBottomDialog()
                }
            }
        }


        @JavascriptInterface
        fun wxAppPay(bean: String) {
            Log.e("2222222", "发起支付----" + bean)

            Log.e("2222222", "发起微信支付----" + bean)
            Log.e("2222222", "发起----" + Gson().fromJson(bean, WXPayBean::class.java))
            // The JSON is read as a plain string map, and return_url is taken from it before
            // PayManager gets the whole map.
            val map = Gson().fromJson(bean, Map::class.java) as  Map<String,String>?
            Log.e("2222222", "发起----" + map)
            successUrl = map?.get("return_url") ?: ""
            // A null or empty map skips the payment, but successUrl has already been reset by
            // then.
            if (map != null && map.isNotEmpty()) {
                PayManager.wechatByTrade(this@H5PayActivity, map)
            }
        }

        @JavascriptInterface
        fun aliAppPay(bean: String) {
            Log.e("2222222", "发起----" + bean)
            // The Alipay request uses only the sign field, and return_url is saved for paySuccess.
            val map = Gson().fromJson(bean, AliPayBean::class.java)
            successUrl = map.return_url
            PayManager.alipayByTrade(this@H5PayActivity, map.sign)
        }
    }
}
