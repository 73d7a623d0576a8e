/*
 * Shows one web page inside a support fragment using the Tencent X5 WebView. newInstance puts a
 * title and URL into the arguments; onCreateView inflates or reuses the root view, finds the web
 * view and progress bar, and copies the URL into loadUrl. onResume then configures the settings,
 * attaches the two inner clients and starts loading, so every resume reloads the page. The chrome
 * client drives the progress bar, and the web client sends tel: links out as an intent and keeps
 * other links in the same web view. onDetach tears the web view down and clears the retained
 * views.
 */
package com.briledex.ecentm.consumer.core.insurance

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class WebViewFragment : Fragment() {

    /**
     * Set from the url argument in onCreateView and read by setUpWebView, so it holds an empty
     * string until the view has been created.
     */
    private var loadUrl: String? = ""
    private var webView: WebView? = null
    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so the same view
     * tree is returned again until onDetach clears it.
     */
    private var rootView: View? = null
    private var banner: BannerBean? = null
    private var progressBar: ProgressBar? = null

    companion object {
        private const val KEY_NAME = "name"
        private const val KEY_URL = "url"
        
        /**
         * Both values go into the arguments bundle rather than fields, so onCreateView can read
         * them back after the fragment is recreated.
         */
        fun newInstance(title: String, url: String): WebViewFragment {
            val webViewFragment = WebViewFragment()
            val bundle = Bundle()
            bundle.putString(KEY_NAME, title)
            bundle.putString(KEY_URL, url)
            webViewFragment.arguments = bundle
            return webViewFragment
        }
    }

    override fun onAttach(context: Context?) {
        LoggerPrinter.log(Log.ERROR, null, "===========001 WebViewFragment onAttach")
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LoggerPrinter.log(Log.ERROR, null, "===========002 WebViewFragment onCreateView")
        // Inflating only once lets a fragment whose view is rebuilt keep its loaded web view
        // instead of creating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_webview, container, false)
        }

        // The lookups run on every call, so webView and progressBar always point into the current
        // rootView, reused or new.
        rootView!!.let {
            webView = it.findViewById(R.id.webView)
            progressBar = it.findViewById(R.id.progressBar)
        }

        // Requires the arguments set by newInstance; a fragment created without them throws here.
        arguments!!.let {
            val name = it.getString(KEY_NAME)
            val url = it.getString(KEY_URL)
            loadUrl = it.getString(KEY_URL)
            banner = BannerBean(name, url)
            LoggerPrinter.log(Log.ERROR, null, "==========loadUrl=$loadUrl")
        }

        return rootView
    }

    override fun onResume() {
        LoggerPrinter.log(Log.ERROR, null, "===========003 WebViewFragment onResume")
        // Runs on every resume, so the settings are reapplied and loadUrl is loaded again each
        // time; before a view exists, the safe calls make this a no-op.
        setUpWebView()
        super.onResume()
    }

    override fun onDestroyView() {
        LoggerPrinter.log(Log.ERROR, null, "===========004 WebViewFragment onDestroyView")
        super.onDestroyView()
    }

    override fun onDestroy() {
        LoggerPrinter.log(Log.ERROR, null, "===========005 WebViewFragment onDestroy")
        super.onDestroy()
    }

    override fun onDetach() {
        LoggerPrinter.log(Log.ERROR, null, "===========006 WebViewFragment onDetach")
        // This stops and resets the WebView, then destroys it and drops the retained root view.
        if (webView != null) {
            webView?.stopLoading()
            webView?.settings?.javaScriptEnabled = false
            webView?.clearHistory()
            (webView?.parent as? ViewGroup)?.removeView(webView)
            webView?.destroy()
            // Clearing all three fields makes the next onCreateView inflate a fresh layout instead
            // of returning a view that holds the destroyed web view.
            webView = null
            progressBar = null
            rootView = null
        }
        super.onDetach()
    }

    private fun setUpWebView() {
        webView?.settings?.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
            pluginState = WebSettings.PluginState.ON //启用或禁用插件
            allowFileAccess = true // 设置可以访问文件
            allowContentAccess = true
            loadWithOverviewMode = true // 是否以概览模式加载页面，即按宽度缩小内容以适应屏幕
            builtInZoomControls = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS // 设置布局适应，以便内容适合可用的屏幕空间
            useWideViewPort = true // 将内容缩放适应屏幕宽度
            loadWithOverviewMode = true // 将内容缩放适应屏幕大小
            savePassword = true
            saveFormData = true
            domStorageEnabled = true
            setSupportZoom(false)
        }
        webView?.apply {
            // The clients are attached before loadUrl so that progress and link callbacks for the
            // first load reach them.
            setWebViewClient(CustomWebClient())
            setWebChromeClient(CustomWebChromeClient())
            loadUrl(loadUrl)
        }
    }

    private inner class CustomWebChromeClient : WebChromeClient() {

        /**
         * Progress runs from 0 to 100; for example, 40 shows the bar filled to 40, and 100 hides
         * it until the next load reports a lower value.
         */
        override fun onProgressChanged(view: WebView, progress: Int) {
            if (progress == 100) {
                progressBar?.visibility = View.GONE
            } else {
                progressBar?.progress = progress
                progressBar?.visibility = View.VISIBLE
            }
        }

    }

    private inner class CustomWebClient : WebViewClient() {

        /**
         * Returns true for every URL, so the web view never navigates on its own. A link such as
         * tel:123 becomes an ACTION_VIEW intent started from this fragment, and any other URL is
         * loaded again into the same view.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null && url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } else {
                view?.loadUrl(url)
            }
            return true
        }

        /**
         * This request-based overload and the older code-based one below only log after calling
         * super, so load failures do not change the UI.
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

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel() // 证书校验失败时停止加载
        }
    }

}
