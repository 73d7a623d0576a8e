/*
 * Shows one policy number received through the Intent, together with a search address. Users can
 * copy the number to the clipboard or open the address in another app. An empty policy number
 * closes the screen at once. An empty address is replaced by a fixed policy-search address.
 */
package com.briledex.ecentm.consumer.core.insurance

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity

class InsuranceQueryBillActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.act_insurance_query_bill

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "查看保单"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }

        policyNo = intent.getStringExtra("policyNo")
        // With an empty number, an error toast is shown and the activity finishes, returning
        // before any other view is filled or listener set.
        if (policyNo.isEmpty()) {
            Terror("保单号码为空，请返回重试")
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_policyNo).text = policyNo

        searchUrl = intent.getStringExtra("searchUrl")
        if (searchUrl.isEmpty()) {
            searchUrl = "https://www.zhongan.com/open/policy/policySearch"
        }
        // The address is wrapped in HTML underline tags so that it appears as a tappable link.
        findViewById<TextView>(R.id.tv_url).text = fromHtml("<u>$searchUrl</u>")

        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Only the policy number is copied, as plain text.
            val clipData = ClipData.newPlainText("text", policyNo)
            cmb?.primaryClip = clipData
            Tinfo("保单号 $policyNo 已经复制")
        }
        findViewById<TextView>(R.id.tv_url).setOnClickListener {
            // An implicit VIEW intent lets the system choose which app opens the address.
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(searchUrl)
            startActivity(intent)
        }
    }

    /**
     * Both fields are filled in onCreate before any click listener can read them.
     */
    private var policyNo = ""
    private var searchUrl = ""

    /**
     * API 24 and later use the flagged fromHtml. Older versions fall back to the deprecated
     * single-argument form, which is why the warning is suppressed.
     */
    @Suppress("DEPRECATION")
    private fun fromHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }
}
