/*
 * Shows a web page in a dialog sized to 85% of the screen, with the given title above it and a
 * MultiStateView that moves between loading, content, empty and error. The page URL arrives as the
 * "content" argument. onViewCreated sets the loading state and calls showWeb, which configures the
 * WebView, installs its clients and loads the URL. The shared loadFailed flag stops the later
 * progress callback from replacing an error or 404 state with content. Retry reruns showWeb, and
 * onDestroyView stops and destroys the WebView.
 */
package com.briledex.ecentm.consumer.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseDialogFragment
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class LevelUpFragmentDialog : DtBaseDialogFragment() {

    private var listenner: (() -> Unit)? = null

    /**
     * Set by the 404 title check and by page-level load errors, and cleared at the start of every
     * showWeb call; while it is true, reaching full progress does not show the content state.
     */
    private var loadFailed = false

    companion object {
        /**
         * Packs the title text and the page URL into the arguments bundle, where showWeb reads
         * them back under the same keys.
         */
        fun newInstance(title: String, content: String): LevelUpFragmentDialog {
            val dg = LevelUpFragmentDialog()
            val b = Bundle()
            b.putString("title", title)
            b.putString("content", content)
            dg.arguments = b
            return dg
        }
    }

    fun setDialogListener(listenner: (() -> Unit)?) {
        this.listenner = listenner
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A no-title request must come before the dialog's content is set, so it is made here
        // before the layout is inflated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_levelup, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<MultiStateView>(R.id.status_view).setViewState(MultiStateView.VIEW_STATE_LOADING)
        // The retry button lives inside the error state's view; tapping it returns to loading and
        // reruns showWeb, which clears loadFailed and reloads the page from the arguments.
        this.view!!.findViewById<MultiStateView>(R.id.status_view).getView(MultiStateView.VIEW_STATE_ERROR)
            ?.findViewById<View>(R.id.retry)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@LevelUpFragmentDialog.view!!.findViewById<MultiStateView>(R.id.status_view)
                        .setViewState(MultiStateView.VIEW_STATE_LOADING)
                    showWeb()
                }

            })
        showWeb()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun showWeb() {
        // Without arguments there is no URL to load, so the else branch goes straight to the error
        // state.
        if (arguments != null) {
            loadFailed = false
            view!!.findViewById<TextView>(R.id.tv_title).text = arguments?.getString("title")
            val c = arguments?.getString("content")
            view!!.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
            view!!.findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false
            view!!.findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // New chrome and view clients are installed on each call, so a retry replaces the
            // previous ones.
            view!!.findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // Content is shown only once progress reaches 100 and no error or empty state was set.
                    if (newProgress == 100 && !loadFailed) {
                        this@LevelUpFragmentDialog.view!!.findViewById<MultiStateView>(R.id.status_view)
                            .setViewState(MultiStateView.VIEW_STATE_CONTENT)
                    }
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // A page whose title contains "404" is treated as not found: it shows the
                    // empty state, and loadFailed keeps the later 100% progress from switching to
                    // content.
                    if (title?.contains("404") == true){
                        loadFailed = true
                        this@LevelUpFragmentDialog.view!!.findViewById<MultiStateView>(R.id.status_view)
                            .setViewState(MultiStateView.VIEW_STATE_EMPTY)
                    }
                }
            }
            view!!.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Loads every navigated link in this same WebView and returns true, so
                    // navigation stays inside the dialog.
                    this@LevelUpFragmentDialog.view!!.findViewById<WebView>(R.id.webView).loadUrl(url)
                    return true
                }

                // The request-based signature is used on newer platforms and the errorCode one on
                // older ones, so both are overridden to reach the error state when the page itself fails.
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Only a failure of the main page switches to the error state; failing
                    // sub-resources such as images are ignored.
                    if (request?.isForMainFrame == true) {
                        loadFailed = true
                        this@LevelUpFragmentDialog.view!!.findViewById<MultiStateView>(R.id.status_view)
                            .setViewState(MultiStateView.VIEW_STATE_ERROR)
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // This overload carries no frame information, so any reported error is treated
                    // as a page failure.
                    loadFailed = true
                    this@LevelUpFragmentDialog.view!!.findViewById<MultiStateView>(R.id.status_view)
                        .setViewState(MultiStateView.VIEW_STATE_ERROR)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
            // Passes the content argument to the WebView as the URL; the close button dismisses
            // allowing state loss, so it still works after state has been saved.
            view!!.findViewById<WebView>(R.id.webView).loadUrl(c)
            view!!.findViewById<ImageView>(R.id.btn_end).setOnClickListener {
                dismissAllowingStateLoss()
            }
        } else {
            view!!.findViewById<MultiStateView>(R.id.status_view)
                .setViewState(MultiStateView.VIEW_STATE_ERROR)
        }
    }



    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val outMetrics = DisplayMetrics()
            // Fills outMetrics with the screen size, and the window is then set to 85% of both
            // sides; for example, 1080 x 1920 pixels gives 918 x 1632.
            activity?.windowManager?.defaultDisplay?.getMetrics(outMetrics)

            dialog.window.setLayout(
                (outMetrics.widthPixels * 0.85).toInt(),
                (outMetrics.heightPixels * 0.85).toInt()
            )
        }
    }

    override fun onStop() {
        super.onStop()

    }

    override fun onDestroyView() {
        // Done before super so the fragment's view can still be looked up, and the WebView is
        // released along with it.
        view?.findViewById<WebView>(R.id.webView)?.stopLoading()
        view?.findViewById<WebView>(R.id.webView)?.destroy()
        super.onDestroyView()
    }

}
