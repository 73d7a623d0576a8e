/*
 * Hosts a Tencent X5 WebView that shows the H5 page of a BannerBean received as a sticky EventBus
 * event, and bridges that page to native sharing, scanning, insurance and WeChat payment. getEvent
 * configures the WebView, installs the JavaScript bridge and both clients, then calls
 * checkPermissions, which loads the page with extra request headers (token, plus city, lat and lng
 * when location permission is held) or asks for permission first. showLoading and hideLoading
 * block and restore touch input around each load. The file-chooser callbacks and successUrl are
 * stored in fields and completed later in onActivityResult and paySuccess.
 */
package com.briledex.ecentm.consumer.core.catering

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.ui.MultiStateView
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.insurance.InsuranceTabMainActivity
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.shop.H5ShareBean
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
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

/**
 * Implements PayManager.PayCallBack so that a WeChat payment started from the page through
 * wxAppPay reports back to paySuccess or payFailure.
 */
class CateringH5Activity : BaseActivity(), PayManager.PayCallBack {

    /**
     * Set only by getEvent and used by every later load. It stays empty until a BannerBean with a
     * non-null url arrives.
     */
    private var loadUrl: String? = ""
    private var banner: BannerBean? = null
    /**
     * Time of the last header tap that did not count as a double tap; starts at creation time.
     */
    private var lastClickTime: Long = System.currentTimeMillis()
    /**
     * Location permissions asked for with request code 1001. Its size is compared in
     * onPermissionsDenied to tell a full denial from a partial one.
     */
    val perms: Array<String> = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * Created once by showBottomDialog and reused for every later share request.
     */
    private var mBottomDialog: BottomDialog? = null
    /**
     * Replaced on each AppShare call; shareFirst reads whatever value is current when a share
     * button is pressed.
     */
    private var shareBean: H5ShareBean? = null

    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            finish()
        }

        // Two header taps less than 300 ms apart show the current URL in a toast. Example: taps at
        // 1000 and 1200 ms show it, and because a hit does not update lastClickTime, a third tap
        // at 1350 ms (350 ms after the first) is not a hit and becomes the new reference.
        findViewById<RelativeLayout>(R.id.layout_header).setOnClickListener {
            val lastClickTime2 = System.currentTimeMillis() //获取当前时间戳
            if (lastClickTime2 - lastClickTime < 300) {
                Tinfo(this, "${loadUrl}")
            } else {
                lastClickTime = lastClickTime2
            }
        }
        // Paired with unregister in onDestroy.
        AppManager.getInstance().register(this)
    }

    override fun getLayoutResource(): Int = R.layout.activity_catering_h5

    /**
     * Back steps through the WebView's own history first and leaves the activity only when no page
     * is left to go back to.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Hides the loading overlay once progress reaches 100, shows the page title in the header, and
     * turns geolocation and file-upload requests from the page into native dialogs and choosers.
     */
    private inner class CustomWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
            if (progress == 100) {
                hideLoading()
            }
        }

        override fun onReceivedTitle(webView: WebView?, title: String?) {
            findViewById<TextView>(R.id.tv_title).setText(title)
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
            Log.e("sssss", "onGeolocationPermissionsShowPrompt")
            // Allow and deny both pass false as the third argument, so the page's location choice
            // is not remembered and the prompt appears again on the next request. Cancelling the
            // dialog counts as deny.
            AlertDialog.Builder(this@CateringH5Activity)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton("允许") { _, _ -> callback?.invoke(origin, true, false) }
                    .setNegativeButton("拒绝") { _, _ -> callback?.invoke(origin, false, false) }
                    .setOnCancelListener { callback?.invoke(origin, false, false) }
                    .show()
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        /**
         * Older single-file path. The callback is kept in mUploadMessage and completed in
         * onActivityResult under FILECHOOSER_RESULTCODE.
         */
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.setType("image/*")
            this@CateringH5Activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE)
        }

        /**
         * Returning true tells the WebView that this activity now owns filePathCallback and will
         * complete it in onActivityResult under REQUEST_SELECT_FILE. Only images are offered.
         */
        override fun onShowFileChooser(mWebView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            uploadMessage = filePathCallback
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.setType("image/*")
            startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_SELECT_FILE)
            return true
        }
    }

    /**
     * Sends payment, dialer and other URLs to native apps, reloads the rest itself, logs load
     * errors and refuses pages with SSL errors.
     */
    inner class CustomWebClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            hideLoading()
        }

        /**
         * Every branch returns true, so the WebView never navigates on its own. In-page navigation
         * happens only through the explicit view.loadUrl calls below, and a tel: link only opens
         * the dialer.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null && url.startsWith("tel:")) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)))
            } else if (url?.contains("weixin://") == true) {//微信点击支付事件
                val uri = Uri.parse(url)//参数是String类型的url
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    AlertDialog.Builder(this@CateringH5Activity)
                            .setMessage("未检测到微信客户端，请安装后重试。")
                            .setPositiveButton("知道了", null)
                            .show()

                }
                return true
            } else if (url?.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb") == true) {
                // WeChat H5 pay check pages are loaded in this WebView again with an added Referer
                // request header.
                val extraHeaders: MutableMap<String, String> = HashMap()
                extraHeaders["Referer"] = "https://catering.example" //根据自己后台配置设置

                view?.loadUrl(url, extraHeaders)
            } else if ((url?.startsWith("alipays:") == true)
                    || (url?.startsWith("alipay") == true)) {//支付宝支付
                try {
                    startActivity(
                            Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                            )
                    )
                } catch (e: Exception) {
                    // When no app handles the Alipay scheme, startActivity throws and the user is
                    // offered the Alipay download page in an external browser instead.
                    AlertDialog.Builder(this@CateringH5Activity)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装",
                                    DialogInterface.OnClickListener { dialogInterface, i ->
                                        val alipayUrl = "https://d.alipay.com"
                                        startActivity(
                                                Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse(alipayUrl)
                                                )
                                        )
                                    })
                            .setNegativeButton("取消", null).show()

                }
                return true
            } else {
                view?.loadUrl(url)
            }
            return true
        }

        /**
         * Both error overloads only log the failure. The page and the loading state are left as
         * they are.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            LoggerPrinter.log(Log.ERROR, null, "p1=$request")
            LoggerPrinter.log(Log.ERROR, null, "p2=$error")

        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            LoggerPrinter.log(Log.ERROR, null, "p2=$description")
            LoggerPrinter.log(Log.ERROR, null, "p3=$failingUrl")
        }

        /**
         * Cancelling stops the load of any page whose certificate fails, and the user is not
         * asked.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }
    }

    /**
     *
     * checkPermissions:检测权限.
     *
     * @return void
     */

    fun checkPermissions() {
        // Precondition: loadUrl must already have been set by getEvent. The map passed to loadUrl
        // is sent as extra HTTP request headers, not as query parameters, and city, lat and lng
        // come from values kept in PreUtils.
        if (hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {//有这些权限
            val params = HashMap<String, String>()
            params.put("token", UserRepertory.userToken)
            params.put("city", PreUtils.getString("city"))
            params.put("lat", PreUtils.getString("lat"))
            params.put("lng", PreUtils.getString("lng"))
            findViewById<WebView>(R.id.webView).loadUrl(loadUrl, params)
            showLoading()
        } else {//去申请这些权限
            // The outcome arrives through onRequestPermissionsResult, is routed by
            // PermissionsResult, and ends in onPermissionsGranted or onPermissionsDenied with the
            // same code, 1001.
            toRequestPermissions(this, perms, 1001)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //将请求结果交给权限工具处理
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Builds the same four headers as checkPermissions. Other request codes are ignored.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1001) { //权限申请成功
            val params = HashMap<String, String>()
            params.put("token", UserRepertory.userToken)
            params.put("city", PreUtils.getString("city"))
            params.put("lat", PreUtils.getString("lat"))
            params.put("lng", PreUtils.getString("lng"))
            findViewById<WebView>(R.id.webView).loadUrl(loadUrl, params)
            showLoading()
        }
    }

    /**
     * Without location the page is still loaded, but only the token header is sent.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only when no location permission was granted: a partial grant has loaded the page already.
        if (requestCode == 1001 && perms.size == this.perms.size) {
            val params = HashMap<String, String>()
            params.put("token", UserRepertory.userToken)
            findViewById<WebView>(R.id.webView).loadUrl(loadUrl, params)
            showLoading()
        }
    }

    /**
     * 释放WebView占有的资源
     */
    override fun onDestroy() {
        // The WebView is detached from its parent and stopped before destroy so that no layout or
        // load still refers to it. JavaScript is turned off and the history and child views are
        // cleared first.
        val webView: WebView? = findViewById<WebView>(R.id.webView)
        if (webView != null) {
            val parent = webView.getParent()
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.getSettings()?.setJavaScriptEnabled(false)
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        // Releases the share SDK that shareFirst and onActivityResult rely on.
        UMShareAPI.get(this).release()
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * 显示加载中
     */
    fun showLoading() {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the overlay is shown.
        // Each load calls this, and hideLoading clears the flag again.
        val rlLoading = findViewById<ImageView>(R.id.fl_loading)
        rlLoading.visibility = View.VISIBLE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * 隐藏加载中
     */
    fun hideLoading() {
        // Called from both onProgressChanged at 100 and onPageFinished, so it may run twice for
        // one load; clearing the flag a second time changes nothing.
        val rlLoading = findViewById<ImageView>(R.id.fl_loading)
        rlLoading.visibility = View.GONE
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * webview的使用
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 5)
    fun getEvent(bean: BannerBean) {
        // Being sticky, this receives a BannerBean posted before the subscription existed.
        // Priority 5 orders it among other subscribers to the same event, and it runs on the main
        // thread.
        banner = bean
        findViewById<TextView>(R.id.tv_title).setText(banner?.bannerName)
        val url = banner?.url
        // With no url the empty state is shown and the WebView is left unconfigured and unloaded.
        if (url == null) {
            findViewById<MultiStateView>(R.id.status_view).setViewState(MultiStateView.VIEW_STATE_EMPTY)
            return
        }
        Lerror(this, "======url======$url")
        loadUrl = url
        // Enables JavaScript, window opening, file and content access, DOM storage and saved form
        // data, and fixes the page to wide-viewport overview layout with zoom turned off.
        findViewById<WebView>(R.id.webView).getSettings()?.run {
            // 允许使用js

            javaScriptEnabled = true
            // 设置是否允许JS打开窗口,默认false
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
        findViewById<WebView>(R.id.webView).getSettings()?.setDatabaseEnabled(true)
        // Geolocation data is kept in a private app directory so that the page's location prompt
        // through CustomWebChromeClient can work.
        val dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE)
        val fsPath = dir.getPath()
        findViewById<WebView>(R.id.webView).getSettings()?.setGeolocationDatabasePath(fsPath)
        findViewById<WebView>(R.id.webView).getSettings()?.setGeolocationEnabled(true)

        // Pages reach the bridge methods as window.android.AppShare, toScan, toZhongAn and
        // wxAppPay.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(JSInterface(), "android");

        // Both clients are installed before checkPermissions so that the very first load already
        // passes through their URL handling and loading-overlay logic.
        findViewById<WebView>(R.id.webView).setWebViewClient(CustomWebClient())
        findViewById<WebView>(R.id.webView).setWebChromeClient(CustomWebChromeClient())
        // Starts the first load, either now or after the permission dialog.
        checkPermissions()
    }

    /**
     * Pending callback of the older single-file chooser. It is cleared after one result.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null

    /**
     * Pending multi-file callback. It must be completed once, even with null, and is then cleared.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null

    // the same for Android 5.0+
    val REQUEST_SELECT_FILE = 100

    /**
     * Request code that links openFileChooser to its branch in onActivityResult.
     */
    private val FILECHOOSER_RESULTCODE = 2
    /**
     * Page to open after a successful WeChat payment. Written by wxAppPay and read by paySuccess.
     */
    var successUrl: String = ""

    /**
     * Methods called from page JavaScript. Each takes a string built by the page.
     */
    inner class JSInterface {
        @JavascriptInterface
        fun AppShare(bean: String) {
            Log.e("2222222", "发起分享----$bean")
            // An empty string is ignored. Malformed JSON makes Gson throw, and then no dialog is
            // shown.
            if (bean.isEmpty()) return
            shareBean = Gson().fromJson(bean, H5ShareBean::class.java)
            if (shareBean != null) {
                showBottomDialog()
            }

        }

        @JavascriptInterface
        fun toScan() {
            Log.e("2222222", "发起扫码")
            // Hands off to the app router's QR payee route.
            Router.skipBanner(this@CateringH5Activity, "APP://qr-payee")

        }

        @JavascriptInterface
        fun toZhongAn(bean: String) {
            Log.e("2222222", "跳转到众安保险")
            // The bean argument is not read; the insurance screen always opens the same way.
            startActivity(Intent(this@CateringH5Activity, InsuranceTabMainActivity::class.java))
        }

        @JavascriptInterface
        fun wxAppPay(bean: String) {
            Log.e("2222222", "发起支付----$bean")
            Log.e("2222222", "发起----" + Gson().fromJson<WXPayBean>(bean, WXPayBean::class.java))
            // The page's JSON object is read into a map of payment parameters for
            // PayManager.wechatByTrade.
            val productInfo = Gson().fromJson(bean, Map::class.java) as MutableMap<String, String>?

            Log.e("2222222", "发起----$productInfo")
            // Read before the emptiness check, so an empty object such as {} still sets successUrl
            // to "" before the method returns.
            successUrl = productInfo?.get("return_url") ?: ""
            if (productInfo.isNullOrEmpty()) return
            PayManager.wechatByTrade(this@CateringH5Activity, productInfo)
        }
    }

    /**
     * Only logs share progress, except that errors also show a toast with the exception message
     * and its lookup in PropertyUtils.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
            //分享开始的回调
            LoggerPrinter.log(Log.ERROR, null, "start=分享开始==$platform")
        }

        override fun onResult(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onResult=分享结果=$platform")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            LoggerPrinter.log(Log.ERROR, null, "onError=分享出错了=====$platform====$t")
            Terror(this@CateringH5Activity, "分享出错，原因" + t.message + PropertyUtils.getPropertiesMsgByName(t.message))
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onCancel=分享取消===$platform")
        }
    }


    /**
     * Builds the share sheet only on first use and maps its four buttons to WeChat Moments,
     * WeChat, QQ Zone and QQ.
     */
    private fun showBottomDialog() {
        if (mBottomDialog == null) {
            mBottomDialog = BottomDialog.create(supportFragmentManager)
                    .setLayoutRes(R.layout.frag_share_to_sns_2)
            mBottomDialog?.run {
                setViewListener(object : BottomDialog.ViewListener {
                    override fun bindView(v: View) {
                        v.findViewById<View>(R.id.tv_wechat_cicle).let { tv_wechat_cicle ->
                            tv_wechat_cicle?.setOnClickListener {
                                shareFirst(SHARE_MEDIA.WEIXIN_CIRCLE)
                            }
                        }
                        v.findViewById<View>(R.id.tv_wechat_friend).let { tv_wechat_friend ->
                            tv_wechat_friend?.setOnClickListener {
                                shareFirst(SHARE_MEDIA.WEIXIN)
                            }
                        }
                        v.findViewById<View>(R.id.tv_qq_zone).let { tv_qq_zone ->
                            tv_qq_zone?.setOnClickListener {
                                shareFirst(SHARE_MEDIA.QZONE)
                            }
                        }
                        v.findViewById<View>(R.id.tv_qq_friend).let { tv_qq_friend ->
                            tv_qq_friend?.setOnClickListener {
                                shareFirst(SHARE_MEDIA.QQ)
                            }
                        }
                    }
                })
            }
        }
        // Shows the sheet only when it is not already added, so repeated AppShare calls do not add
        // the same fragment twice.
        if (mBottomDialog?.isAdded == false) {
            mBottomDialog?.run {
                show()
            }
        }
    }


    fun shareFirst(platform: SHARE_MEDIA) {

        // Falls back to the title when content is empty. Example: title "A" with content "" shares
        // "A" as the description.
        var layoutContent = if (TextUtils.isEmpty(shareBean?.getContent())) {
            shareBean?.getTitle() ?: ""
        } else {
            shareBean?.getContent() ?: ""
        }
        // pictureLinking is the link that is shared, and pictureUrl becomes its thumbnail image.
        val web = UMWeb(shareBean?.getPictureLinking(), shareBean?.getTitle(), layoutContent, UMImage(this, shareBean?.getPictureUrl()))
        ShareAction(this).withMedia(web)//分享内容
                .setPlatform(platform) //分享的SHARE_MEDIA枚举 可为SHARE_MEDIA.WEIXIN_CIRCLE等。
                .setCallback(shareListener)//回调监听器
                .share()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        // Every result is passed to the share SDK first, because share activities report back
        // through this same method.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)


        // From Lollipop on, only REQUEST_SELECT_FILE with a pending callback is handled here; any
        // other request code returns right after the share SDK call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // For Android  >= 5.0
            if (requestCode != REQUEST_SELECT_FILE || uploadMessage == null)
                return;
            // Stays null when the user cancels, and that null is still delivered so the WebView
            // can start another chooser later.
            var results: Array<Uri>? = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                val dataString = data?.getDataString()
                val clipData = data?.getClipData()
                // A multi-select result fills one slot per ClipData item. Every slot is
                // overwritten by the loop that follows.
                if (clipData != null) {
                    results = Array(clipData.getItemCount()) { Uri.parse("1111") }
                    for (i in 0 until clipData.getItemCount()) {
                        val item = clipData.getItemAt(i)
                        results[i] = item.getUri()
                    }
                }
                // A single data URI, when present, replaces the ClipData array with a one-element
                // array.
                if (dataString != null)
                    results = arrayOf(Uri.parse(dataString))
            }
            uploadMessage?.onReceiveValue(results)
            uploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            // For Android < 5.0
            if (mUploadMessage == null)
                // Without a pending older-style callback there is nothing to complete.
                return;

            var result: Uri? = if (intent == null || resultCode != Activity.RESULT_OK) null else data?.getData();

            mUploadMessage?.onReceiveValue(result);
            mUploadMessage = null;
        } else {
            // Reached below Lollipop for every request code other than FILECHOOSER_RESULTCODE.
            Toast.makeText(getBaseContext(), "上传图片失败", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the return_url saved by wxAppPay. When it was missing, the page stays as it is.
     */
    override fun paySuccess() {
        Log.e("2222222", "paySuccess")
        if (successUrl.isNotEmpty()) {
            findViewById<WebView>(R.id.webView).loadUrl(successUrl)
        }
    }

    /**
     * Only logs the failure; the page is not told about it.
     */
    override fun payFailure(s: ErrorRsps?) {
        Log.e("2222222", "payFailure+_____$s")
    }
}
