/*
 * Shows a news item in an X5 WebView and lets the user share it as a link card to WeChat or QQ
 * through the Umeng share API. The item reaches showNews as a sticky EventBus event. showNews
 * stores the item in mItemData, configures the WebView and starts the load. The chrome client and
 * the web client then move the multi-state view between loading, content and error, sharing the
 * loadFailed flag. The retry button, the share dialog and toShare all read mItemData, so they
 * depend on showNews having run, and fullscreen video is swapped into videoContainer while the
 * orientation flips.
 */
package com.briledex.ecentm.consumer.core.share

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.ui.MultiStateView
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.ad.TagUtils
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import me.shaohui.bottomdialog.BottomDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 新闻分享webview
 */
@SuppressLint("MissingSuperCall")
class ShareNewsWebActivity : BaseActivity() {

    /**
     * Callback received in onShowCustomView; onHideCustomView invokes it so the page learns its
     * fullscreen view was dismissed.
     */
    private var mCallBack: IX5WebChromeClient.CustomViewCallback? = null
    /**
     * URL last passed to showNews, shown in a toast on a quick double tap of the header.
     */
    private var loadUrl: String? = ""
    /**
     * Reference time for double-tap detection; it starts at creation, so a first tap within 300 ms
     * of onCreate already counts as a double tap.
     */
    private var lastClickTime = System.currentTimeMillis()
    /**
     * Set by either error callback and cleared before each load, so a page that still reports 100%
     * progress after failing keeps the error state.
     */
    private var loadFailed = false


    /**
     * Created on the first share tap and reused afterwards, so its listeners are bound once.
     */
    private var mBottomDialog: BottomDialog? = null
    /**
     * Item last given to showNews; retry reloads it and toShare reads its url, title and content.
     */
    private var mItemData: ShareListBean.ItemData? = null

    override fun getLayoutResource() = R.layout.act_share_news_web

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Lerror("-------------------- onCreate")
        (findViewById<View>(R.id.tab_tv) as TextView).text = "新闻详情"

        // Goes through onBackPressed, so the back arrow first steps back in WebView history before
        // closing.
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }

        //多状态显示加载
        findViewById<MultiStateView>(R.id.status_view).setViewState(MultiStateView.VIEW_STATE_LOADING)
        //多状态显示错误点击事件
        findViewById<MultiStateView>(R.id.status_view)
                .getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry)?.setOnClickListener {
                    // Retry resets to loading and calls showNews with the stored item; with no
                    // item stored, the view stays in loading.
                    findViewById<MultiStateView>(R.id.status_view).setViewState(MultiStateView.VIEW_STATE_LOADING)
                    //重新加载
                    mItemData?.let {itemData->
                        showNews(itemData)
                    }

                }
        // Paired with the unregister call in onDestroy.
        AppManager.getInstance().register(this)
        hideKeyboard()


        //快速双击标题栏时提示当前链接
        findViewById<View>(R.id.layout_header).setOnClickListener {
            val clickTime = System.currentTimeMillis()
            // Example: taps at 1000 ms and 1200 ms differ by 200, below 300, so the toast shows;
            // lastClickTime is not moved on a hit, so a third tap at 1250 ms also shows it.
            if ((clickTime - lastClickTime) < 300) {
                Tinfo(
                        "" + loadUrl
                )
            } else {
                // Only a slow tap moves the reference time.
                lastClickTime = clickTime
            }
        }

        findViewById<SuperButton>(R.id.btn_share).setOnClickListener {
            // The dialog's buttons share whatever mItemData holds at tap time.
            showBottomDialog()
        }
    }
    //弹出分享对话框 微信朋友圈 微信好友 qq qq空间
    private fun showBottomDialog() {
        // Built lazily; later calls only show the existing dialog.
        if (mBottomDialog == null) {
            mBottomDialog = BottomDialog.create(supportFragmentManager)
                    .setLayoutRes(R.layout.frag_share_to_sns_2)
            mBottomDialog?.setViewListener(object : BottomDialog.ViewListener {
                override fun bindView(v: View) {

                    //微信朋友圈
                    v.findViewById<android.view.View>(R.id.tv_wechat_cicle)?.setOnClickListener {
                        toShare(SHARE_MEDIA.WEIXIN_CIRCLE)
                    }
                    //微信好友
                    v.findViewById<android.view.View>(R.id.tv_wechat_friend)?.setOnClickListener {
                        toShare(SHARE_MEDIA.WEIXIN)
                    }
                    //qq空间
                    v.findViewById<android.view.View>(R.id.tv_qq_zone)?.setOnClickListener {
                        toShare(SHARE_MEDIA.QZONE)
                    }
                    //qq
                    v.findViewById<android.view.View>(R.id.tv_qq_friend)?.setOnClickListener {
                        toShare(SHARE_MEDIA.QQ)
                    }
                }
            })
        }
        mBottomDialog?.show()
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards activity results to the share SDK so it can finish a share that opened another
        // app; the super call runs first.
        com.umeng.socialize.UMShareAPI.get(this).onActivityResult(
                requestCode,
                resultCode,
                data
        )
    }

    /**
     * Builds a web card from mItemData with a logo image at the configured oss.url prefix plus a
     * fixed path, sends it to the chosen platform, and reports the outcome to shareListener.
     */
    internal fun toShare(
            platForm: SHARE_MEDIA
    ) {

        //网页分享
        val web = com.umeng.socialize.media.UMWeb(
                mItemData?.url,
                mItemData?.title,
                mItemData?.content,

                UMImage(
                        this,
                        PropertyUtils.getPropertiesByName("oss.url") + "img/share/logo.jpg"
                )
        )

        //分享
        com.umeng.socialize.ShareAction(this)
                .withText(mItemData?.title)
                .withMedia(web)
                .setPlatform(platForm)
                .setCallback(shareListener)
                .share()

    }

    //分享回调
    private val shareListener = object :
            com.umeng.socialize.UMShareListener {

        // Start, result and cancel are only logged; onError is the only callback that tells the
        // user.
        override fun onStart(platForm: SHARE_MEDIA) {
            LoggerPrinter.e("start=分享开始==" + platForm)
        }

        override fun onResult(platForm: SHARE_MEDIA) {
            LoggerPrinter.e("onResult=分享结果=" + platForm)
        }

        override fun onError(
                platForm: SHARE_MEDIA,
                t: Throwable
        ) {
            LoggerPrinter.e("onError=分享出错了=====" + platForm + "====" + t)
            // The toast shows the raw error message followed by the text PropertyUtils finds for
            // that message.
            this@ShareNewsWebActivity.Terror(
                    "分享出错，原因" + t.message +
                            PropertyUtils.getPropertiesMsgByName(t.message)
            )

        }

        override fun onCancel(platForm: SHARE_MEDIA) {
            LoggerPrinter.e("onCancel=分享取消===" + platForm)
        }
    }

    /**
     * Sticky with main-thread delivery: an item posted before this activity subscribed is still
     * delivered, and the view calls below run on the UI thread.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    @android.annotation.SuppressLint("SetJavaScriptEnabled")
    fun showNews(news: ShareListBean.ItemData) {

        Lerror("-------------------- showNews")
        // Stored before the URL check, so retry and share see the same item that was rejected or
        // loaded.
        this.mItemData = news
        // A null or empty url shows an error toast and closes the activity without loading
        // anything.
        if (news.url.isNullOrEmpty()) {
            Terror("新闻链接无效")
            finish()
            return
        }

        //设置抬头
        (findViewById<View>(R.id.tab_tv) as TextView).text = news.title

        // Settings are applied again on every showNews call, including retries.
        findViewById<WebView>(R.id.webView).settings?.run {

            javaScriptCanOpenWindowsAutomatically = true
            pluginState = WebSettings.PluginState.ON
            allowFileAccess = false
            loadWithOverviewMode = true
            builtInZoomControls = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true
            loadWithOverviewMode = true
            savePassword = true
            saveFormData = false
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(false)

        }

        findViewById<WebView>(R.id.webView).webChromeClient = CustowebViewChromeClient()
        findViewById<WebView>(R.id.webView).webViewClient = CustomWebClient()


        //webview加载网页
        findViewById<WebView>(R.id.webView).addJavascriptInterface(JsObject(), "onClick")
        // Cleared before loading so a failure from an earlier attempt does not keep the error
        // state once a retry succeeds.
        loadFailed = false
        findViewById<WebView>(R.id.webView).loadUrl(news.url)
        Lerror("-------------------- loadUrl:" + news.url)


        loadUrl = news.url
        findViewById<WebView>(R.id.webView).addJavascriptInterface(JsObject(), "onClick")
    }

    /**
     * Flips orientation on each call: portrait requests landscape, and any other orientation
     * requests portrait; entering and leaving fullscreen video both call it.
     */
    private fun fullScreen() {

        requestedOrientation = if (Configuration.ORIENTATION_PORTRAIT == resources.configuration.orientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

    }

    /**
     * JS js调用到java
     * Js点击全屏
     */
    private inner class JsObject {
        /**
         * Exposed to page script under the name onClick, so a page calling onClick.fullscreen()
         * flips the orientation.
         */
        @JavascriptInterface
        fun fullscreen() {

            fullScreen()
        }
    }


    private inner class CustowebViewChromeClient : WebChromeClient() {

        override fun onProgressChanged(
                view: WebView,
                progress: Int
        ) {
            Lerror("-------------------- onProgressChanged --> progress=$progress%")

            // The loading state ends only when progress reaches 100, unless the page failed: then
            // the error state stays.
            if (progress == 100 && !loadFailed) {

                findViewById<MultiStateView>(R.id.status_view).setViewState(MultiStateView.VIEW_STATE_CONTENT)
            }
        }

        override fun onShowCustomView(
                view: View,
                callback: IX5WebChromeClient.CustomViewCallback
        ) {

            // Hides the WebView and shows the page's fullscreen view in videoContainer, keeping
            // the callback for onHideCustomView.
            fullScreen()
            findViewById<WebView>(R.id.webView).visibility = View.GONE
            findViewById<FrameLayout>(R.id.videoContainer).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.videoContainer).addView(view)
            mCallBack = callback

            super.onShowCustomView(view, callback)
        }

        override fun onHideCustomView() {

            fullScreen()
            // Reverses onShowCustomView: it notifies the page, restores the WebView, then empties
            // and hides the container.
            if (mCallBack != null) {// 不为空，表示隐藏的是浏览器自定义的View，
                mCallBack?.onCustomViewHidden()
            }
            findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.videoContainer).removeAllViews()
            findViewById<FrameLayout>(R.id.videoContainer).visibility = View.GONE
            super.onHideCustomView()
        }
    }

    private inner class CustomWebClient : WebViewClient() {

        override fun onPageFinished(
                view: WebView,
                url: String
        ) {
            super.onPageFinished(view, url)

            // After each page finishes, runs the script that TagUtils.getJs returns for that url
            // inside the page.
            view.loadUrl(TagUtils.getJs(url))
        }

        override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
        ): Boolean {

            // Loads every navigation in this same WebView; returning true tells the WebView the
            // client handled it, so links do not leave the activity.
            view?.loadUrl(url)
            return true
        }

        /**
         * Both error overloads show the error state for main page failures, and its retry button reloads mItemData.
         */
        override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
        ) {
            super.onReceivedError(
                    view,
                    request,
                    error
            )
            // Only main-frame failures switch to the error state; a failing subresource such as an
            // image leaves the page shown.
            if (request?.isForMainFrame == true) {
                loadFailed = true
                findViewById<MultiStateView>(R.id.status_view).setViewState(MultiStateView.VIEW_STATE_ERROR)
            }
        }

        override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
        ) {

            super.onReceivedError(
                    view,
                    errorCode,
                    description,
                    failingUrl
            )
            // This overload carries no frame information, so any error it reports switches to the
            // error state.
            loadFailed = true
            findViewById<MultiStateView>(R.id.status_view).setViewState(MultiStateView.VIEW_STATE_ERROR)
        }
    }


    override fun onBackPressed() {

        // Back walks the page history first; the activity closes only when there is no page to go
        // back to.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {

            findViewById<WebView>(R.id.webView).goBack()
            return

        }
        super.onBackPressed()
    }

    override fun onDestroy() {

        val webView: WebView? = findViewById<WebView>(R.id.webView)
        if (webView != null) {

            // Detaches the WebView from its parent, then stops loading, clears it and destroys it.
            if (webView.parent != null) {
                (webView.parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()

            webView.settings?.javaScriptEnabled = false
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }

        AppManager.getInstance().unregister(this)
        // Releases the share SDK's hold on this activity.
        UMShareAPI.get(this).release()

        // The superclass teardown runs last, after the WebView and registrations are cleaned up.
        super.onDestroy()
    }
}
