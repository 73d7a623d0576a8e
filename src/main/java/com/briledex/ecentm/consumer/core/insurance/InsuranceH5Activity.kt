/*
 * Shows a web page in a Tencent X5 WebView, using the URL from a sticky EventBus BannerBean, and
 * lets that page pick an image from the camera or the photo album. getEvent sets up the WebView
 * and loads the URL with a token header. When the page opens a file chooser, CustomWebChromeClient
 * stores the page's callback in uploadCallbackAboveL or uploadMessage and calls selectPic. The
 * image then comes back through the permission callbacks or onActivityResult, which pass a Uri or
 * null to the stored callback and clear it. Both callback fields are the shared state, and they
 * must be set before selectPic runs.
 */
package com.briledex.ecentm.consumer.core.insurance

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.widget.dialog.dialog.listener.OnOperItemClickL
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements PermissionCallbacks so that PermissionsResult, called from
 * onRequestPermissionsResult, can report back through onPermissionsGranted and onPermissionsDenied
 * with the request code that selectPic used.
 */
class InsuranceH5Activity : BaseActivity(), PermissionCallbacks {

    private var banner: BannerBean? = null
    /**
     * Pending callback from onShowFileChooser; it is set to null after one onReceiveValue so the
     * page gets a single answer for each chooser it opens.
     */
    private var uploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Pending single-Uri callback from openFileChooser, handled the same way as
     * uploadCallbackAboveL; only one of the two is normally set at a time.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Last URL passed to loadUrl by getEvent; it starts as an empty string and is only shown in
     * the header double-tap toast.
     */
    private var loadUrl: String? = ""
    /**
     * Starts at construction time, so a header tap within 300 ms of creation already counts as the
     * second tap of a double tap.
     */
    private var lastClickTime: Long = System.currentTimeMillis()
    /**
     * Both permissions are checked together for either option, so the camera option also needs
     * storage read access and the album option also needs the camera.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun getLayoutResource(): Int {
        return R.layout.act_insurance_h5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            finish()
        }
        // Double-tap check: lastClickTime is updated only on slow taps, so taps at t, t+200 and
        // t+250 set lastClickTime to t and then show the URL toast twice.
        findViewById<RelativeLayout>(R.id.layout_header).setOnClickListener {
            val tempTime = System.currentTimeMillis()
            if (tempTime - lastClickTime < 300) {
                Tinfo(this, loadUrl + "")
            } else {
                lastClickTime = tempTime
            }
        }
        // Stays in the loading state until onProgressChanged reports 100, or until getEvent
        // switches to the empty state when there is no URL.
        findViewById<MultiStateView>(R.id.status_view).setViewState(MultiStateView.VIEW_STATE_LOADING)
        // Registered here and unregistered in onDestroy, so the pair stays balanced for each
        // instance.
        AppManager.instance.register(this)

    }

    /**
     * Back goes through the WebView history first and closes the activity only when there is no
     * earlier page; img_close skips this and always calls finish.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()  //后退
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is detached from its parent before it is stopped, cleaned and destroyed, and
        // destroy comes last because the view cannot be used after it.
        val webView: WebView? = findViewById<WebView>(R.id.webView)
        if (webView != null) {
            val parent: ViewParent? = webView.getParent()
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
        AppManager.instance.unregister(this)
        super.onDestroy()
    }

    /**
     * Sticky and run on the main thread, so a BannerBean posted before this activity subscribed is
     * still delivered, and it can touch views directly; each new event sets up the WebView again
     * and replaces both clients.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5, sticky = true)
    fun getEvent(bean: BannerBean) {
        banner = bean
        findViewById<TextView>(R.id.tv_title).text = banner?.bannerName
        var url: String? = banner?.url
        // A missing URL shows the empty state and returns before any WebView setup, so loadUrl
        // keeps its earlier value.
        if (url == null) {
            findViewById<MultiStateView>(R.id.status_view).setViewState(MultiStateView.VIEW_STATE_EMPTY)
            return
        }
        Lerror(this, "======url======$url")
        loadUrl = url

        // If settings is null the block is skipped, but the clients are still set and the page
        // still loads.
        findViewById<WebView>(R.id.webView).settings?.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            pluginState = WebSettings.PluginState.ON
            allowFileAccess = true
            allowContentAccess = true
            loadWithOverviewMode = true
            builtInZoomControls = true  // 设置内置的缩放控件。
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS//适应内容大小
            useWideViewPort = true
            loadWithOverviewMode = true//适应屏幕
            savePassword = true
            saveFormData = true
            domStorageEnabled = true
            setSupportZoom(false)
        }
        findViewById<WebView>(R.id.webView).webViewClient = CustomWebClient()
        findViewById<WebView>(R.id.webView).webChromeClient = CustomWebChromeClient()
        // These headers go only with this first request; later navigations in CustomWebClient load
        // without the token header.
        val extraHeaders: MutableMap<String, String> = HashMap<String, String>()
        extraHeaders["token"] = UserRepertory.userToken

        Lerror(this, "=====h5=====token:***")
        findViewById<WebView>(R.id.webView).loadUrl(url, extraHeaders)
    }


    // View相关方法==================================================================================
    private fun selectPic() {
        // Tells a dismiss after a choice apart from a cancel; the item listener sets it before
        // calling dismiss, so onDismiss sees true.
        var selected = false
        val actionSheetDialog = ActionSheetDialog(this, arrayOf("拍照", "从手机相册选择"), null)
        actionSheetDialog.isTitleShow(false)
            .layoutAnimation(null)
            .show()
        actionSheetDialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selected = true
                // Position 0 takes a photo and 1 picks from the album; the request code given to
                // toRequestPermissions (0 or 1) is read back by onPermissionsGranted to start the
                // same action.
                when (position) {
                    0 -> {
                        if (hasPermissions(this@InsuranceH5Activity, perms)) {
                            TakePhotoUtils.takePhoto(this@InsuranceH5Activity)
                        } else {
                            toRequestPermissions(this@InsuranceH5Activity, perms, 0)
                        }
                    }
                    1 -> {
                        if (hasPermissions(this@InsuranceH5Activity, perms)) {
                            TakePhotoUtils.toPickPhoto(this@InsuranceH5Activity, 1)
                        } else {
                            toRequestPermissions(this@InsuranceH5Activity, perms, 1)
                        }
                    }
                }
                actionSheetDialog.dismiss()
            }
        })
        actionSheetDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                // Dismissed with no choice: each pending callback gets null and is cleared, so the
                // page's chooser is closed and can be opened again.
                if (!selected) {
                    LoggerPrinter.log(Log.ERROR, null, "dialog dismissed ")
                    if (uploadCallbackAboveL != null) {
                        uploadCallbackAboveL?.onReceiveValue(null)
                        uploadCallbackAboveL = null
                    }
                    if (uploadMessage != null) {
                        uploadMessage?.onReceiveValue(null)
                        uploadMessage = null
                    }
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LoggerPrinter.log(Log.ERROR, null, "mUploadCallbackAboveL = " + uploadCallbackAboveL + ", mUploadMessage=" + uploadMessage)
        // Any result other than RESULT_OK, including a cancelled camera or album screen, answers
        // both pending callbacks with null.
        if (resultCode != Activity.RESULT_OK) {
            if (uploadCallbackAboveL != null) {
                uploadCallbackAboveL?.onReceiveValue(null)
                uploadCallbackAboveL = null
            }
            if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
            }
            return
        }
        when (requestCode) {
            // Camera result: the path comes from TakePhotoUtils.mCurrentPhotoPath, not from data,
            // and the array callback takes it first.
            160 -> {
                // With no pending callback there is nothing to answer, so it returns before the
                // upload toast.
                if (uploadMessage == null && uploadCallbackAboveL == null) {
                    return
                }
                val filePath: String? = TakePhotoUtils.mCurrentPhotoPath
                if (uploadCallbackAboveL != null) {
                    uploadCallbackAboveL?.onReceiveValue(arrayOf(Uri.parse(filePath)))
                    uploadCallbackAboveL = null
                } else if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(Uri.parse(filePath))
                    uploadMessage = null
                }
                Tinfo(this, "图片上传中,请稍后...")
            }
            159 -> {
                if (uploadMessage == null && uploadCallbackAboveL == null) {
                    return
                }
                // A null intent answers the page with null, like a cancel.
                if (data == null) {
                    uploadCallbackAboveL?.onReceiveValue(null)
                    uploadCallbackAboveL = null
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                    return
                }
                val sdkSelect = data.getStringArrayListExtra("SELECTED_PHOTOS")
                // Only the first entry of SELECTED_PHOTOS is delivered, even if the list has more;
                // an empty or missing list answers null.
                if (sdkSelect != null && sdkSelect.isNotEmpty()) {
                    val filePath = sdkSelect[0]
                    if (uploadCallbackAboveL != null) {
                        uploadCallbackAboveL?.onReceiveValue(arrayOf(Uri.parse(filePath)))
                        uploadCallbackAboveL = null
                    } else if (uploadMessage != null) {
                        uploadMessage?.onReceiveValue(Uri.parse(filePath))
                        uploadMessage = null
                    }
                    Tinfo(this, "图片上传中,请稍后...")
                } else {
                    uploadCallbackAboveL?.onReceiveValue(null)
                    uploadCallbackAboveL = null
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
            }
        }
    }

    /**
     * Passes the system result to PermissionsResult with this activity as the callback target.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Request code 0 starts the camera, and any other code opens the album picker with the
        // same argument that selectPic uses.
        if (requestCode == 0) {
            TakePhotoUtils.takePhoto(this)
        } else {
            TakePhotoUtils.toPickPhoto(this, 1)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

    }

    //界面加载
    private inner class CustomWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Only a full 100 switches to content; smaller progress values leave the status view
            // as it is.
            if (newProgress == 100) {
                findViewById<MultiStateView>(R.id.status_view).setViewState(MultiStateView.VIEW_STATE_CONTENT)
            }
        }

        /**
         * Returning true tells the WebView that the app owns filePathCallback and will answer it
         * later through selectPic's dismiss handling or onActivityResult.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean {
            LoggerPrinter.log(Log.ERROR, null, "onShowFileChooser")
            uploadCallbackAboveL = filePathCallback
            selectPic()
            return true
        }

        /**
         * Older single-file entry point with no return value; it stores its callback in
         * uploadMessage and shares the same selectPic flow.
         */
        override fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            LoggerPrinter.log(Log.ERROR, null, "openFileChooser")
            uploadMessage = valueCallback
            selectPic()
        }

    }

    inner class CustomWebClient : WebViewClient() {
        /**
         * Every branch returns true, so the WebView never loads a URL on its own; plain URLs are
         * reloaded in the else branch through view.loadUrl with no extra headers.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // tel: links open an external ACTION_VIEW activity and are not loaded in the WebView.
            if (url != null && true == url.startsWith("tel:")) {
                //如果是跳转拨号。
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } else if (url != null && true == url.contains("weixin://")) {
                //如果是跳转微信客户端。
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    AlertDialog.Builder(this@InsuranceH5Activity)
                        .setMessage("未检测到微信客户端，请安装后重试。")
                        .setPositiveButton("知道了", null)
                        .show()
                }
                return true
            } else if (url != null && true == url.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                //如果是网页微信的支付页。
                Tinfo(this@InsuranceH5Activity, "微信H5支付中间页面设置Referer")
                val extraHeaders: MutableMap<String, String> = HashMap()
                extraHeaders["Referer"] = "https://www.merchant.example"
                view?.loadUrl(url, extraHeaders)
            } else if (url != null && true == url.startsWith("alipays:") || url != null && true == url.startsWith("alipay")) {
                // 如果是网页跳转调用支付宝H5支付
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    AlertDialog.Builder(this@InsuranceH5Activity)
                        .setMessage("未检测到支付宝客户端，请安装后重试。")
                        .setPositiveButton("立即安装", DialogInterface.OnClickListener { dialog, which ->
                            run {
                                // The install button opens this page with a plain VIEW intent,
                                // which normally goes to a browser.
                                val alipayUrl = Uri.parse("https://d.alipay.com")
                                startActivity(Intent("android.intent.action.VIEW", alipayUrl))
                            }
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
         * Newer error overload: it only logs the request and the error, and the status view is not
         * changed.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            LoggerPrinter.log(Log.ERROR, null, "p1=$request")
            LoggerPrinter.log(Log.ERROR, null, "p2=$error")
        }

        /**
         * Older error overload, which gets a numeric code and the failing URL; it also only logs.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            LoggerPrinter.log(Log.ERROR, null, "p2=$description")
            LoggerPrinter.log(Log.ERROR, null, "p3=$failingUrl")
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Refuse pages whose certificate fails validation
            handler?.cancel()
        }
    }
}
