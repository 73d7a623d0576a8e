/*
 * Shows a credit card screen that fetches three links from the server when the screen is created.
 * Only when that fetch returns data does it wire the progress button, the apply button and the
 * underlined form text to open those links through Router.skipBanner. The pending request is kept
 * in a field so that a repeat fetch cancels the earlier one, and onEnd clears it and closes the
 * progress dialog.
 */
package com.briledex.ecentm.consumer.core.card

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.CreditCardUrlBean
import retrofit2.Call

/**
 * 信用卡申请
 *
 */
class ApplyCreditCardActivity : BaseActivity() {

    /**
     * Holds the request in flight. It is set on enqueue and cleared in onEnd.
     */
    private var call: Call<BaseRsps<CreditCardUrlBean>>? = null
    /**
     * Last data the server returned. The click handlers read it at click time instead of copying
     * the links when they are set.
     */
    private var urls: CreditCardUrlBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "信用卡申请"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        // This is the screen's only fetch. If it yields no data, no click listeners are set and
        // the buttons do nothing.
        getApplyCreditCardUrls()
    }

    private fun getApplyCreditCardUrls() {
        // Cancels a request still pending, so only one callback can set up the listeners.
        if (call != null) {
            call?.cancel()
            call = null
        }
        // The dialog shown here is closed in onEnd.
        showProgressDialog()

        call = ApiService.instance
            .getApplyCreditCardUrls()
        call?.enqueue(object : BaseCallBack<BaseRsps<CreditCardUrlBean>?>() {
            override fun onSuccess(baseRsps: BaseRsps<CreditCardUrlBean>?) {
                urls = baseRsps?.data
                // When data is null, the listeners stay unset.
                if (urls != null) {
                    findViewById<SuperButton>(R.id.btn_progress).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val url = urls?.plan
                            // A null or empty link makes the click do nothing. The other two
                            // handlers follow the same rule.
                            if (!url.isNullOrEmpty()) {
                                Router.skipBanner(this@ApplyCreditCardActivity, BannerBean("申请进度查询", url))
                            }
                        }
                    })
                    findViewById<SuperButton>(R.id.btn_apply).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val url = urls?.apply
                            if (!url.isNullOrEmpty()) {
                                Router.skipBanner(this@ApplyCreditCardActivity, BannerBean("信用卡申请", url))
                            }
                        }
                    })
                    // This adds underline to the existing paint flags on this view.
                    findViewById<TextView>(R.id.tvFormUrl).paint.apply { flags = flags or Paint.UNDERLINE_TEXT_FLAG }
                    findViewById<TextView>(R.id.tvFormUrl).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val url = urls?.forms
                            if (!url.isNullOrEmpty()) {
                                Router.skipBanner(this@ApplyCreditCardActivity, BannerBean("各银行信用卡平台纯收益报表", url))
                            }
                        }
                    })
                }
            }

            // Errors are ignored here, which leaves the buttons without listeners.
            override fun onError(code: Int?, s: ErrorRsps?) {
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                // Clearing the field means the next fetch finds no request to cancel.
                call = null
            }
        })
    }

    override fun getLayoutResource() = R.layout.act_apply_credit_card
}
