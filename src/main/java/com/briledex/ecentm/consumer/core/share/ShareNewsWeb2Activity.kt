/*
 * Shows a news item in a WebView and lets the user share it to WeChat or QQ targets through the
 * Umeng share SDK. The item arrives in showNews, a sticky EventBus subscriber, once onCreate has
 * registered the activity through AppManager. showNews stores the item in mItemData, configures
 * the WebView and loads the item's url. The inner WebViewClient and WebChromeClient move
 * status_view between loading, content and error, and they share the loadFailed flag so that a
 * failed page is not switched to content. The share button opens a bottom dialog whose entries
 * call toShare, and onDestroy tears down the WebView, unregisters the activity and releases the
 * share API.
 */
package com.briledex.ecentm.consumer.core.share

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import kotlinx.android.synthetic.main.act_share_news_web2.*

import me.shaohui.bottomdialog.BottomDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class ShareNewsWeb2Activity : BaseActivity() {

    /**
     * The last URL handed to webView.loadUrl in showNews, shown by a double tap on the header;
     * until showNews runs it keeps its initial value.
     */
    private var loadUrl: String? = ""
    /**
     * Set by the error callbacks and cleared by onPageStarted; onPageFinished and
     * onProgressChanged read it so they don't replace the error view with content.
     */
    private var loadFailed = false
    /**
     * Built on the first showBottomDialog call and reused after that.
     */
    private var mBottomDialog: BottomDialog? = null
    /**
     * The item from the latest showNews call, read by the retry button and toShare; null until the
     * first event arrives.
     */
    private var mItemData: ShareListBean.ItemData? = null
    /**
     * Starts at creation time, so a header tap within 300 ms of creation already counts as the
     * second tap of a double tap.
     */
    private var lastClickTime: Long = System.currentTimeMillis()

    // 分享监听
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "start=分享开始==" + platform)
        }

        override fun onResult(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onResult=分享结果=" + platform)
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            LoggerPrinter.log(Log.ERROR, null, "onError=分享出错了=====" + platform + "====" + t)
            Terror("分享出错，原因" + t.message + PropertyUtils.getPropertiesMsgByName(t.message))
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onCancel=分享取消===" + platform)
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_share_news_web2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Lerror("-------------------- onCreate")
        tab_tv.text = "新闻详情"
        //添加左边返回逻辑
        tab_back.setOnClickListener { onBackPressed() }
        //重试逻辑
        status_view.getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry)?.setOnClickListener {
            status_view.viewState = MultiStateView.VIEW_STATE_LOADING
            mItemData?.let { showNews(it) }
        }
        //将当前eventbus的观察者注册到eventbus中
        AppManager.instance.register(this)
        //强制隐藏输入框键盘
        hideKeyboard()

        /**
         * 双击显示当前链接
         */
        layout_header.setOnClickListener {
            val time = System.currentTimeMillis()
            // 两次点击间隔小于300毫秒时显示链接
            if (time - lastClickTime < 300) {
                Tinfo("$loadUrl")
            } else {
                lastClickTime = time
            }
        }

        //点击分享按钮
        btn_share.setOnClickListener { showBottomDialog() }
    }

    /**
     * Click handlers are attached in the view listener, which lets each of the four entries call
     * toShare with its own platform.
     */
    private fun showBottomDialog() {
        if (mBottomDialog == null) {
            mBottomDialog = BottomDialog.create(supportFragmentManager).setLayoutRes(R.layout.frag_share_to_sns_2)
            mBottomDialog?.setViewListener { view ->
                //朋友圈
                view.findViewById<View>(R.id.tv_wechat_cicle)?.setOnClickListener { toShare(SHARE_MEDIA.WEIXIN_CIRCLE) }
                //微信好友
                view.findViewById<View>(R.id.tv_wechat_friend)?.setOnClickListener { toShare(SHARE_MEDIA.WEIXIN) }
                //qq空间
                view.findViewById<View>(R.id.tv_qq_zone)?.setOnClickListener { toShare(SHARE_MEDIA.QZONE) }
                //qq好友
                view.findViewById<View>(R.id.tv_qq_friend)?.setOnClickListener { toShare(SHARE_MEDIA.QQ) }
            }
        }
        mBottomDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to Umeng so it can finish a share that ShareAction started in
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    fun toShare(platform: SHARE_MEDIA) {

        // The thumbnail URL is the "oss.url" property with a fixed image path appended; url, title
        // and content come from mItemData and are null if no item has arrived.
        val web = UMWeb(mItemData?.url, mItemData?.title, mItemData?.content, UMImage(this, PropertyUtils.getPropertiesByName("oss.url") + "img/share/logo.jpg"))

        ShareAction(this).withText(mItemData?.title)
                .withMedia(web)
                .setPlatform(platform)
                .setCallback(shareListener)
                .share()
    }

    /**
     * Sticky delivery hands over an item posted before registration as soon as the activity
     * registers, and it runs on the main thread because this method touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 5)
    @SuppressLint("SetJavaScriptEnabled")
    fun showNews(news: ShareListBean.ItemData) {
        Lerror("-------------------- showNews")

        mItemData = news
        // A null or empty url shows an error toast and closes the activity before any WebView
        // setup.
        if (news.url.isNullOrEmpty()) {
            Terror("新闻链接无效")
            finish()
            return
        }
        tab_tv.text = news.title
        val settings = webView.settings
        settings?.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            pluginState = WebSettings.PluginState.ON
            allowFileAccess = true
            loadWithOverviewMode = true

            builtInZoomControls = true
            //自适应屏幕
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true
            loadWithOverviewMode = true

            savePassword = true
            saveFormData = false
            domStorageEnabled = true
            setSupportZoom(false)
        }

        // The clients are set before loadUrl so the first page's callbacks already update
        // status_view.
        webView.webChromeClient = CustowebViewChromeClient()
        webView.webViewClient = CustomWebClient()
        webView.loadUrl(news.url)
        Lerror("-------------------- loadUrl:${news.url}")
        loadUrl = news.url
    }

    /**
     * Back steps through the WebView history first and leaves the activity only when there is
     * none; tab_back goes through here too.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is detached from its parent and stopped before destroy, and all of this
        // happens before unregistering and releasing the share API, with super.onDestroy last.
        if (webView != null) {
            val parent = webView.parent
            if (parent != null) (parent as ViewGroup).removeView(webView)
            webView.stopLoading()
            webView.settings?.javaScriptEnabled = false
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        AppManager.instance.unregister(this)
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

    /**
     * 自定义 WebViewClient
     */
    private inner class CustomWebClient : WebViewClient() {
        /**
         * Each new page clears loadFailed, so an error on an earlier page doesn't keep this one on
         * the error view.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            loadFailed = false
            status_view.viewState = MultiStateView.VIEW_STATE_LOADING
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (!loadFailed) status_view.viewState = MultiStateView.VIEW_STATE_CONTENT
        }

        /**
         * Every link is loaded into this same WebView; returning true tells the WebView the host
         * has handled the navigation.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (view != null) {
                view.loadUrl(url)
            }
            return true
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (view != null) {
                view.loadUrl(request?.url.toString())
            }
            return true
        }

        /**
         * This older callback marks any error as a page failure.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            loadFailed = true
            status_view.viewState = MultiStateView.VIEW_STATE_ERROR
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Only main-frame failures switch to the error view; a failed subresource such as an
            // image leaves the page showing.
            if (request?.isForMainFrame == true) {
                loadFailed = true
                status_view.viewState = MultiStateView.VIEW_STATE_ERROR
            }
        }
    }

    /**
     * Only load progress is customised here; the other WebChromeClient behaviour stays as
     * inherited.
     */
    private inner class CustowebViewChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            Lerror("-------------------- onProgressChanged --> progress=$newProgress%")
            // This shows the content at full progress, in case that comes before onPageFinished,
            // unless the page failed.
            if (newProgress == 100 && !loadFailed) {
                status_view.viewState = MultiStateView.VIEW_STATE_CONTENT
            }
        }

    }
}
