/*
 * Shows a payment page whose HTML comes from the presenter, inside a WebView placed in the content
 * layer of a multi-state status view. onViewCreated sets the loading state and requests the
 * content; getWebContentSuccess caches it in content and calls showWeb, which builds and
 * configures the WebView once and loads the HTML. WebView callbacks then move the status view
 * between loading, content, empty and error states, and after each page load injected scripts hide
 * two page elements. A failed request shows an error dialog whose listener cancels the payment
 * through the hosting activity, and onDestroy tears the WebView down.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import kotlinx.android.synthetic.main.frag_pay_web.*

@SuppressLint("MissingSuperCall")
class Tohsb2PayFragment : DtBaseFragment(), PayContract.PayWebView, PayContract.UnionpayView {

    // Created lazily by the first showWeb call and reused by later calls, including retries;
    // onDestroy destroys it and sets it back to null.
    private var webView: WebView? = null

    override fun setPresenter(bean: PayContract.Presenter?) {
        this.presenter = bean
    }

    // All requests go through a null-safe call, so nothing is requested if setPresenter has not
    // run before onViewCreated.
    private var presenter: PayContract.Presenter? =null
    // Last HTML handed to getWebContentSuccess; the retry button re-renders it instead of asking
    // the presenter again.
    private var content: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        status_view.setViewState(MultiStateView.VIEW_STATE_LOADING)
        status_view.getView(MultiStateView.VIEW_STATE_ERROR)?.apply {
            // Retry re-renders the cached content. If the content is still blank, it asks the
            // presenter again.
            findViewById<View>(R.id.retry)?.setOnClickListener {
                status_view.setViewState(MultiStateView.VIEW_STATE_LOADING)
                if (content.isNullOrBlank()) {
                    presenter?.getWebContent(this@Tohsb2PayFragment, null)
                } else {
                    showWeb()
                }
            }
        }

        // Initial request; the loading state set above stays until showWeb or getWebContentError
        // changes it.
        presenter?.getWebContent(this@Tohsb2PayFragment, null)
    }

    /**
     * 显示到原生页面
     */
    private fun showWeb() {
        // Null, empty or whitespace-only content counts as no page: the empty state and a tip
        // dialog are shown, and no WebView is created.
        if (content.isNullOrBlank()) {
            status_view?.setViewState(MultiStateView.VIEW_STATE_EMPTY)
            showErrorTipDialog(
                    this@Tohsb2PayFragment,
                    this@Tohsb2PayFragment,
                    "系统维护，请联系管理员")
            return
        }
        status_view?.setViewState(MultiStateView.VIEW_STATE_CONTENT)

        if (webView == null) {
            // Added to the web_layout frame inside the status view's content layer, filling it in
            // both directions.
            webView = WebView(activity)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            webView?.layoutParams = params
            (status_view.getView(MultiStateView.VIEW_STATE_CONTENT)?.findViewById<View>(
                    R.id.web_layout) as FrameLayout?)?.addView(webView)
            webView?.apply {
                settings?.apply {
                    javaScriptEnabled = true//允许使用js
                    javaScriptCanOpenWindowsAutomatically = true
                    builtInZoomControls = false
                    useWideViewPort = true
                    loadWithOverviewMode = true
                }

                webChromeClient = object : WebChromeClient() {

                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        // Every progress step forces the loading state, and only 100 switches to
                        // content, so a page shows only once fully loaded.
                        status_view.setViewState(MultiStateView.VIEW_STATE_LOADING)
                        if (newProgress == 100) {
                            status_view.setViewState(MultiStateView.VIEW_STATE_CONTENT)
                        }
                    }

                    override fun onReceivedTitle(view: WebView?, title: String?) {
                        super.onReceivedTitle(view, title)
                        // A page title containing "404" switches to the empty state.
                        if (title != null && title.contains("404")) {
                            status_view.setViewState(MultiStateView.VIEW_STATE_EMPTY)
                        }
                    }
                }

                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        // Every link is loaded in this same WebView, so navigation never leaves
                        // the fragment for an external browser.
                        view?.loadUrl(url)
                        return true
                    }

                    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                        // Refuse pages whose certificate does not validate
                        handler?.cancel()
                    }

                    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                        return super.shouldInterceptRequest(view, request)
                    }

                    // Newer overload, used from API 23. Both overloads switch to the error state when the page itself fails.
                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        super.onReceivedError(view, request, error)
                        // Failures of subresources such as images are ignored; only a main-frame
                        // failure switches to the error state.
                        if (request?.isForMainFrame == true) {
                            status_view.setViewState(MultiStateView.VIEW_STATE_ERROR)
                        }
                    }

                    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                        super.onReceivedError(view, errorCode, description, failingUrl)
                        // Older overload, which has no request to inspect, so any reported error
                        // switches to the error state.
                        status_view.setViewState(MultiStateView.VIEW_STATE_ERROR)
                    }
                    override fun onPageFinished(view: WebView?, url: String?) {

                        super.onPageFinished(view, url)
                        // A javascript: URL runs in the page just loaded, so each finished page
                        // first gets hide() defined and then called, hiding the first element with
                        // class "iconfont pme-go-back"; hide2 does the same for the element with
                        // id qCodeBox. If an element is missing, that script throws in the page
                        // and the element is simply not hidden.
                        webView?.loadUrl("javascript:" +
                                "function hide() {\n" +
                                "        document.getElementsByClassName(\"iconfont pme-go-back\")[0].style.display=\"none\";\n" +
                                "    }")
                        webView?.loadUrl("javascript:hide()")

                        webView?.loadUrl("javascript:" +
                                "function hide2() {\n" +
                                "        document.getElementById(\"qCodeBox\").style.display = \"none\";\n" +
                                "    }\n")
                        webView?.loadUrl("javascript:hide2()")
                    }
                }
            }
        }

        // The null base URL means relative links inside content have no site to resolve against.
        webView?.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)

    }


    // Empty on purpose for this view, so these callbacks leave the status view as it is.
    override fun error(s: ErrorRsps?) {
    }

    override fun netError() {
    }

    override fun getWebContentError(s: ErrorRsps?) {
        status_view.setViewState(MultiStateView.VIEW_STATE_ERROR)
        // The listener is attached only when the dialog helper returns a dialog; closing it
        // through that listener cancels the payment.
        showErrorTipDialogBySms(this@Tohsb2PayFragment, childFragmentManager, s)?.apply {
            setDialogListener {
                cancelPay()
            }
        }
    }

    /**
     * 支付取消
     */
    private fun cancelPay() {
        (activity as? BPayActivityV2)?.apply {
            // Calls the activity's cancelPay; if the host is not a BPayActivityV2, nothing
            // happens.
            cancelPay()
        }
    }

    override fun getWebContentSuccess(content: String?) {
        this.content = content
        showWeb()
    }

    override fun onDestroy() {
        webView?.apply {
            val viewParent: ViewParent? = parent
            // Detached from its parent before destroy so the view tree no longer holds a WebView
            // that is being destroyed.
            if (viewParent != null) {
                (viewParent as ViewGroup).removeView(this)
            }
            stopLoading()
            settings?.javaScriptEnabled = false
            clearHistory()
            clearView()
            removeAllViews()
            destroy()
            // Cleared so no callback or later showWeb reaches the destroyed instance.
            webView = null
        }
        super.onDestroy()

    }
}
