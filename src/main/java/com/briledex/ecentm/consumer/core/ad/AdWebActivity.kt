/*
 * Shows a web page described by a banner that arrives as a sticky event, inside an X5 WebView
 * wrapped in a multi-state view with loading, content, error and empty states. showBanner builds
 * the url, adding a stored token when the banner asks for one, then configures the WebView and
 * starts the load. The two inner clients then drive the state view: a page error sets loadFailed
 * and shows the error state, and progress reaching 100 shows content only while loadFailed is
 * still false. Page JavaScript and full-screen video both flip the screen orientation through
 * fullScreen. onDestroy tears down the WebView before unregistering.
 */
package com.briledex.ecentm.consumer.core.ad

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.utils.PreUtils
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.act_new_ad_web.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class AdWebActivity : BaseActivity() {

    /**
     * Last banner received, kept so the error view's retry can reload it.
     */
    private var banner: BannerBean? = null

    override fun getLayoutResource(): Int = R.layout.act_new_ad_web

    /**
     * Saved by onShowCustomView and called in onHideCustomView to tell the WebView the video view
     * has been taken down.
     */
    private var mCallBack: IX5WebChromeClient.CustomViewCallback? = null
    /**
     * Final url handed to the WebView, token included; shown on a header double-click.
     */
    private var loadUrl: String? = ""
    /**
     * Starts at creation time, so a single header click within 300 ms of onCreate also counts as a
     * double-click.
     */
    private var lastClickTime = System.currentTimeMillis()
    /**
     * Set by either onReceivedError override and cleared just before each load; stops
     * onProgressChanged from replacing the error state with content when progress reaches 100.
     */
    private var loadFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 0.初始状态
        tab_tv.text = ""
        // 1.返回
        tab_back.setOnClickListener {
            onBackPressed()
        }
        // Loading stays until progress or an error changes it; retry goes back to loading and
        // calls showBanner again, which reapplies the settings and reloads the same banner.
        status_view.viewState = MultiStateView.VIEW_STATE_LOADING
        status_view.getView(MultiStateView.VIEW_STATE_ERROR)?.apply {
            findViewById<View>(R.id.retry)?.apply {
                setOnClickListener {
                    status_view.viewState = MultiStateView.VIEW_STATE_LOADING
                    banner?.apply {
                        showBanner(this)
                    }
                }
            }
        }

        AppManager.instance.register(this)
        hideKeyboard(this)
        // 双击标题栏时提示当前加载的地址
        layout_header.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Example: clicks at 1000 ms and 1200 ms differ by 200, so the url is shown;
            // lastClickTime is not moved on a hit, so a third click at 1250 ms shows it again.
            if (currentTimeMillis - lastClickTime < 300) {
                Tinfo("" + loadUrl)
            } else {
                lastClickTime = currentTimeMillis
            }
        }
    }

    /**
     * Sticky, so a banner posted before this activity subscribes is still delivered; runs on the
     * main thread because it touches views.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressLint("SetJavaScriptEnabled")
    fun showBanner(bannerBean: BannerBean) {
        banner = bannerBean
        Lerror("======bannerBean======" + bannerBean.toString())
        tab_tv.text = banner?.bannerName
        /*
           * 是否需要传递token  根据 needToken 字段判断
           * 1.需要则在原api基础之后拼接上token
           * 2.否则就原样使用
           * */

        // =========webView==========
        var url = banner?.url
        // A missing url shows the empty state, but the settings and load below still run.
        if (url == null) {
            status_view.viewState = MultiStateView.VIEW_STATE_EMPTY
        } else {
            if (banner?.needToken == true) {
                url = "$url${if (url.contains("?")) "&" else "?"}token=${PreUtils.getString("token")}"
            }
        }

        Lerror("======url======" + banner?.url)

        loadUrl = url
        webView.settings?.apply {
            setJavaScriptCanOpenWindowsAutomatically(true)
            pluginState = WebSettings.PluginState.ON
            allowFileAccess = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true //将图片调整到适合webview的大小
            loadWithOverviewMode = true // 缩放至屏幕的大小
            savePassword = true
            saveFormData = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(false)
        }

        webView.setWebChromeClient(CustowebViewChromeClient())
        webView.setWebViewClient(CustomWebClient())

        // Page script reaches JsObject under the name "onClick", so it calls onClick.fullscreen().
        webView.addJavascriptInterface(JsObject(), "onClick")
        // Reset before loading so an error from an earlier attempt does not hide this load's
        // content.
        loadFailed = false
        webView.loadUrl(url)
        webView.addJavascriptInterface(JsObject(), "onClick")
    }

    private inner class JsObject {
        @JavascriptInterface
        fun fullscreen() {
            fullScreen()
        }
    }

    /**
     * Picks the opposite of the current orientation, so each call reverses the last one; entering
     * and leaving full-screen video both call it.
     */
    private fun fullScreen() {

        val mConfiguration = resources.configuration //获取设置的配置信息
        val ori = mConfiguration.orientation //获取屏幕方向
        if (ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

    }

    override fun onBackPressed() {
        // Back walks the WebView's history first and only leaves the activity when there is none.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }

    }

    override fun onDestroy() {
        if (webView != null) {
            webView?.apply {
                // Detached from its parent before being destroyed, so the view tree no longer
                // holds it.
                val parent = this.parent
                if (parent != null) {
                    (parent as ViewGroup).removeView(webView)
                }
                stopLoading()
                settings?.javaScriptEnabled = false
                clearHistory()
                clearView()
                removeAllViews()
                destroy()
            }

        }
        AppManager.instance.unregister(this)
        super.onDestroy()
    }

    private inner class CustowebViewChromeClient : WebChromeClient() {
        override fun onProgressChanged(webView: com.tencent.smtt.sdk.WebView?, i: Int) {
            // Intermediate progress leaves the loading view in place.
            if (i == 100 && !loadFailed) {
                status_view.viewState = MultiStateView.VIEW_STATE_CONTENT
            }
        }

        override fun onShowCustomView(view: View, customViewCallback: IX5WebChromeClient.CustomViewCallback) {//播放网络视频时全屏会被调用的方法
            fullScreen()

            // The WebView is hidden and the video's own view goes into videoContainer;
            // onHideCustomView reverses both.
            webView.visibility = View.GONE

            videoContainer.visibility = View.VISIBLE//显示视频展示的容器

            videoContainer.addView(view)

            // 保存回调
            mCallBack = customViewCallback
            super.onShowCustomView(view, customViewCallback)
        }

        override fun onHideCustomView() {//视频播放退出全屏会被调用的
            fullScreen()

            if (mCallBack != null) {
                mCallBack?.onCustomViewHidden()
            }

            webView.visibility = View.VISIBLE
            videoContainer.removeAllViews()
            videoContainer.visibility = View.GONE
            super.onHideCustomView()//退出全屏
        }
    }

    private inner class CustomWebClient : WebViewClient() {

        override fun onPageFinished(webView: WebView?, s: String?) {
            super.onPageFinished(webView, s)
            // Runs the script text that TagUtils.getJs returns for the finished page's url inside
            // the same page.
            webView?.loadUrl(TagUtils.getJs(s))
        }

        override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
            // Every navigation is loaded in this WebView and reported as handled, so links stay
            // inside the activity.
            webView?.loadUrl(s)
            return true
        }

        override fun onReceivedError(webView: com.tencent.smtt.sdk.WebView?, webResourceRequest: WebResourceRequest?, webResourceError: WebResourceError?) {
            super.onReceivedError(webView, webResourceRequest, webResourceError)
            // Sub-resource errors such as a missing image are ignored; only a failed main document
            // switches to the error view.
            if (webResourceRequest?.isForMainFrame == true) {
                loadFailed = true
                status_view.viewState = MultiStateView.VIEW_STATE_ERROR
            }
        }

        override fun onReceivedError(webView: com.tencent.smtt.sdk.WebView?, i: Int, s: String?, s1: String?) {
            super.onReceivedError(webView, i, s, s1)
            // This callback carries no request info, so any error it reports is treated as a page
            // failure.
            loadFailed = true
            status_view.viewState = MultiStateView.VIEW_STATE_ERROR
        }


    }
}
