/*
 * Loads one help page in a Tencent X5 WebView. The page name is the part of the "url" extra after
 * "://", appended to the directory of the registration agreement URL. Back steps through the page
 * history before closing, and the WebView is detached and destroyed with the activity.
 */
package com.briledex.ecentm.consumer.core.usermanual

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * The user manual and the about page, opened by the routes APP://user-manual and APP://about-us
 * (extra "url"). Their pages sit on the share host beside the registration agreement, one per
 * route name.
 */
@SuppressLint("MissingSuperCall", "SetJavaScriptEnabled")
class UsereManualWebActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.act_user_manual_web

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val route = intent.getStringExtra("url")?.substringAfter("://") ?: Router.USER_MANUAL
        // The match ignores case; every other route is titled 用户手册.
        findViewById<TextView>(R.id.tab_tv).text = if (route.equals(Router.ABOUT_US, true)) "关于我们" else "用户手册"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps link loads inside this view.
            webViewClient = WebViewClient()
            // For example, "a/b/agree.html" with route "about-us" loads "a/b/about-us".
            loadUrl(C.UserManual.REGISTER_AGREE_URL.substringBeforeLast('/') + "/" + route)
        }
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webView)
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        findViewById<WebView>(R.id.webView)?.apply {
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
        super.onDestroy()
    }
}
