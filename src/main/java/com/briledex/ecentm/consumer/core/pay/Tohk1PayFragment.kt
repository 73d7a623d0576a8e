/*
 * Shows a payment page inside an SDK WebView and maps its loading outcome onto a MultiStateView.
 * onViewCreated puts the view in the loading state and asks the presenter for the page address.
 * The presenter answers through getWebContentSuccess, which stores the string in content and
 * starts initWebView, or through getWebContentError, which shows the error state and a dialog that
 * cancels the payment. The presenter must be set through setPresenter before the view is created;
 * otherwise nothing is requested and the loading state stays.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

@SuppressLint("MissingSuperCall")
class Tohk1PayFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.PayWebView {

    /**
     * Every use goes through ?., so an unset presenter turns each call into a no-op.
     */
    private var presenter: PayContract.Presenter? = null

    override fun setPresenter(p: PayContract.Presenter?) {
        this.presenter = p
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.frag_pay_web_new, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view stays in the loading state until page progress reaches 100 or one of the error
        // paths changes it.
        requireView().findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_LOADING
        Lerror("Tohk1PayFragment onViewCreated --->> mCashoutStart=${presenter?.checkBack?.ToString()}")
        // The result comes back asynchronously through getWebContentSuccess or getWebContentError.
        presenter?.getWebContent(this,null)
    }

    private fun initWebView() {
        // A null or blank result, for example a success callback with a null bean, shows a tip
        // dialog and never loads the WebView, so the status view stays in the loading state.
        if (content.isNullOrBlank()) {
            showErrorTipDialog(this, this, "系统维护，请联系管理员")
            return
        }
        requireView().findViewById<WebView>(R.id.webView)?.run {
            settings?.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                builtInZoomControls = false
                useWideViewPort = true
                loadWithOverviewMode = true
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Progress is reported many times while a page loads; only the final value of
                    // 100 switches to content.
                    if (newProgress == 100) {
                        requireView().findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_CONTENT
                    }
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // A title such as "404 Not Found" switches to the empty state; a null title
                    // leaves the state unchanged.
                    if (title?.contains("404") == true) {
                        requireView().findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_EMPTY
                    }
                }
            }
            webViewClient = object : WebViewClient() {
                // Loading the URL in the same view and returning true keeps every navigation
                // inside this WebView.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    view?.loadUrl(url)
                    return true
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    requireView().findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_ERROR
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    view?.loadUrl(
                        "javascript:" +
                                "function hide() {\n" +
                                "        document.getElementsByClassName(\"iconfont pme-go-back\")[0].style.display=\"none\";\n" +
                                "    }"
                    )
                    view?.loadUrl("javascript:hide()")
                    // Same two-step define-then-call pattern as above, this time for the element
                    // with id qCodeBox.
                    view?.loadUrl(
                        "javascript:" +
                                "function hide2() {\n" +
                                "        document.getElementById(\"qCodeBox\").style.display = \"none\";\n" +
                                "    }\n"
                    )
                    view?.loadUrl("javascript:hide2()")
                }
            }
        }
        requireView().findViewById<WebView>(R.id.webView)?.loadUrl(content)
    }

    /**
     * This does nothing when the host activity is not a BPayActivityV2.
     */
    private fun cancelPay() {
        (activity as? BPayActivityV2)?.cancelPay()
    }

    override fun error(bean: ErrorRsps?) {

    }

    override fun netError() {

    }

    /**
     * Only getWebContentSuccess writes this; it is null until then.
     */
    private var content: String? = null

    override fun onDestroyView() {
        // The fragment's view is still present until onDestroyView returns; the WebView is held
        // here because it can no longer be found once it is removed from its parent.
        val webView = view?.findViewById<WebView>(R.id.webView)
        if (webView != null) {
            val parent: ViewParent? = webView.parent
            // The view is detached from its parent before it is destroyed.
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.settings?.javaScriptEnabled = false
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        // super runs last so the view can still be looked up during teardown.
        super.onDestroyView()
    }

    override fun getWebContentError(bean: ErrorRsps?) {
        requireView().findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_ERROR
        // If the helper returns null, no listener is set and cancelPay is never reached.
        showErrorTipDialogBySms(this, childFragmentManager, bean)?.setDialogListener {
            cancelPay()
        }
    }

    override fun getWebContentSuccess(bean: String?) {
        // Each success replaces the address and runs initWebView again, which reattaches new
        // clients and reloads the page.
        content = bean
        initWebView()
    }
}
