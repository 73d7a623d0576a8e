/*
 * Hosts a shop web page in a WebView inside a fragment and loads the URL from the arguments. The
 * user token, the stored city and coordinates, and an isApp flag go with the load as extra request
 * headers. onViewCreated wires the back and close buttons and configures the WebView, then
 * checkPermissions either loads at once when location access is held or requests it, and both a
 * grant and a full denial lead to the same load. The web client routes phone, payment and other
 * links, and the chrome client fills the title bar, restores images and prompts for page
 * geolocation. Pages call AppShare through the JavaScript bridge, which fills shareBean and opens
 * a bottom dialog whose platform buttons call shareFirst.
 */
package com.briledex.ecentm.consumer.core.shop

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView

import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.google.gson.Gson
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.utils.PreUtils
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
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import kotlinx.android.synthetic.main.shop_fragment_web.*
import me.shaohui.bottomdialog.BottomDialog

class ShopFragment : DtBaseFragment(), PermissionCallbacks {
    /**
     * When true, the page reloads each time the fragment is shown again after being hidden; comes
     * from the isReload argument and defaults to false.
     */
    private var isReload = false

    /**
     * Page to load, read from the shopURL argument; it stays null when the fragment has no
     * arguments.
     */
    private var mTargetUrl: String? = null
    /**
     * Created on the first share request and reused after that.
     */
    private var mBottomDialog: BottomDialog? = null

    /**
     * Last share description parsed from the page; shareFirst reads it, so AppShare must have set
     * it before a platform is chosen.
     */
    private var shareBean: H5ShareBean? = null

    /**
     * Fine and coarse location are checked and requested together under request code 1001.
     */
    val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read here, before onViewCreated starts the first load that needs
        // mTargetUrl.
        arguments?.let {
            mTargetUrl = it.getString("shopURL")
            isReload = it.getBoolean("isReload", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.shop_fragment_web, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back walks the WebView history first and closes the activity only when there is none;
        // close always finishes the host activity.
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }
        requireView().findViewById<ImageView>(R.id.img_close).setOnClickListener { activity?.finish() }

        initWebView()
    }

    private fun initWebView() {
        // Settings are applied before any load, so the first page already runs JavaScript and has
        // DOM storage.
        webView?.settings?.run {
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
            // images are unblocked once the page has finished loading
            blockNetworkImage = true
            setSupportZoom(false)
        }

        // Exposes JSInterface to page scripts as the object named android, so a page calls
        // android.AppShare with a JSON string.
        webView.addJavascriptInterface(JSInterface(), "android")

        webView?.webViewClient = CustomWebClient()
        webView?.webChromeClient = CustomWebChromeClient()

        // Loading starts only here, after the settings and both clients are set, so the first
        // request already passes through CustomWebClient.
        checkPermissions()
    }

    fun onBackPressed() {
        if (webView.canGoBack()) {
            webView?.goBack()
        } else {
            activity?.finish()
        }
    }

    /**
     * Builds the header map from the current token and stored values on each call, so a later call
     * sends updated values.
     */
    fun checkPermissions() {
        if (hasPermissions(activity, perms)) {
            val loadMap = mutableMapOf<String, String>()
            loadMap["token"] = UserRepertory.userToken
            loadMap["city"] = PreUtils.getString("city")
            loadMap["lat"] = PreUtils.getString("lat")
            loadMap["lng"] = PreUtils.getString("lng")

            // Marks the request as coming from the app; every load path in this class sends it.
            loadMap["isApp"] = "1"
            webView?.loadUrl(mTargetUrl, loadMap)
            Log.e("22222", "开始加载")
        } else {
            // Request code 1001 is the code that onPermissionsGranted and onPermissionsDenied
            // check before loading.
            toRequestPermissions(this, perms, 1001)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the raw result to the permissions helper, with this fragment, which implements
        // PermissionCallbacks, as the receiver.
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Loads the page with the same headers as checkPermissions; other request codes are ignored.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1001) {
            val loadMap = mutableMapOf<String, String>()
            loadMap["token"] = UserRepertory.userToken
            loadMap["city"] = PreUtils.getString("city")
            loadMap["lat"] = PreUtils.getString("lat")
            loadMap["lng"] = PreUtils.getString("lng")
            loadMap["isApp"] = "1"
            webView?.loadUrl(mTargetUrl, loadMap)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only when no location permission was granted: a partial grant has loaded the page already.
        if (requestCode == 1001 && perms.size == this.perms.size) {
            // With two permissions requested, only a denied list of size two gets here, and the
            // page still loads with whatever location values were stored.
            val loadMap = mutableMapOf<String, String>()
            loadMap["token"] = UserRepertory.userToken
            loadMap["city"] = PreUtils.getString("city")
            loadMap["lat"] = PreUtils.getString("lat")
            loadMap["lng"] = PreUtils.getString("lng")
            loadMap["isApp"] = "1"
            webView?.loadUrl(mTargetUrl, loadMap)
        }
    }

    private inner class CustomWebClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * Returning true for every URL means the WebView never navigates by itself; each branch
         * either hands the link to another app or loads it again through view.loadUrl.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Phone links go to the system through an ACTION_VIEW intent.
            if (url?.startsWith("tel:") == true) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } else if (url?.contains("weixin://") == true) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    AlertDialog.Builder(activity).setMessage("未检测到微信客户端，请安装后重试。")
                            .setPositiveButton("知道了", null).show()
                }
            } else if (url?.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb") == true) {
                val extraHeaders = HashMap<String, String>()
                extraHeaders["Referer"] = "https://mall.example"
                view?.loadUrl(url, extraHeaders)
            } else if (url?.startsWith("alipays:") == true || url?.startsWith("alipay") == true) {
                try {
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                } catch (e: Exception) {
                    AlertDialog.Builder(activity)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装") { dialog, which ->
                                startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://d.alipay.com")))
                            }.setNegativeButton("取消", null).show()
                }
            } else {
                // Any other URL, such as a plain http link, loads inside this WebView.
                view?.loadUrl(url)
            }
            return true
        }

        /**
         * Both error overloads only log the failure and leave the page state to the WebView.
         */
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

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Every SSL error cancels the request, so pages with certificate errors are not shown.
            handler?.cancel()
        }
    }

    private inner class CustomWebChromeClient : WebChromeClient() {
        /**
         * Progress runs from 0 to 100; only at exactly 100 is image loading turned back on, and a
         * later event at 100 just sets it again.
         */
        override fun onProgressChanged(view: WebView, progress: Int) {
            Log.e("22222", "progress=" + progress)
            if (progress == 100) {
                Log.e("22222", "progress=10000000000")
                webView?.settings?.run { blockNetworkImage = false }
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            // Shows the page's document title in the toolbar; requireView throws if the fragment
            // view no longer exists.
            requireView().findViewById<TextView>(R.id.tv_title)?.text = title
        }

        /**
         * Asks the user before the page gets location; allow, deny and cancel each answer the
         * callback, and the final false means the choice is not retained.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
            Log.e("sssss", "onGeolocationPermissionsShowPrompt")
            AlertDialog.Builder(activity)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton("允许") { _, _ -> callback?.invoke(origin, true, false) }
                    .setNegativeButton("拒绝") { _, _ -> callback?.invoke(origin, false, false) }
                    .setOnCancelListener { callback?.invoke(origin, false, false) }
                    .show()
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }


    private fun showBottomDialog() {
        // The dialog and its click bindings are built once; later calls only show it, and the
        // isAdded check stops a second show while the dialog is already open.
        if (mBottomDialog == null) {
            mBottomDialog = BottomDialog.create(fragmentManager).setLayoutRes(R.layout.frag_share_to_sns_2)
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
        if (mBottomDialog?.isAdded == false) {
            mBottomDialog?.show()
        }
    }

    /**
     * Start, result and cancel are only logged; on an error the raw message, plus the text
     * PropertyUtils finds for that message, is passed to Terror.
     */
    private val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onResult=分享结果=$platform")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onCancel=分享取消===${platform}")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            LoggerPrinter.log(Log.ERROR, null, "onError=分享出错了=====${platform}====${t}")
            activity?.Terror("分享出错，原因" + t.message + PropertyUtils.getPropertiesMsgByName(t.message))
        }

        override fun onStart(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "start=分享开始==" + platform)
        }
    }

    /**
     * Uses content as the description and falls back to title when content is null or empty; for
     * example, content "" with title "Sale" gives des "Sale". pictureLinking is the web link and
     * pictureUrl the thumbnail.
     */
    fun shareFirst(platform: SHARE_MEDIA) {
        var des = ""
        if (TextUtils.isEmpty(shareBean?.content)) {
            des = shareBean?.title ?: ""
        } else {
            des = shareBean?.content ?: ""
        }
        val web = UMWeb(shareBean?.pictureLinking, shareBean?.title, des, UMImage(activity, shareBean?.pictureUrl))
        ShareAction(activity).withMedia(web).setPlatform(platform).setCallback(shareListener).share()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reloads only when isReload is set and the fragment becomes visible; hiding it never reloads.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isReload && hidden == false) {
            webView.reload()
        }
    }

    /**
     * The WebView is detached from its parent first, then loading stops and JavaScript is turned
     * off, then history and child views are cleared before destroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        webView?.let {
            val parent = it.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(it)
            }
            it.stopLoading()
            it.settings?.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViews()
            it.destroy()
        }
    }

    /**
     * AppShare is the only method page scripts can call on this bridge.
     */
    inner class JSInterface {
        @JavascriptInterface
        fun AppShare(bean: String) {
            Log.e("2222222", bean)
            // An empty string is ignored; otherwise Gson parses it into H5ShareBean, and the share
            // dialog opens only when parsing gives a non-null object.
            if (bean.isNotEmpty()) {
                shareBean = Gson().fromJson(bean, H5ShareBean::class.java)
                shareBean?.apply {
                    showBottomDialog()
                }
            }
        }
    }
}
