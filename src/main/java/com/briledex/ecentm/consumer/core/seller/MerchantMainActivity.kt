/*
 * Shows the merchant screen, choosing one of four panels from an application status that the
 * server returns on every resume. onResume calls merchantShopCheck, which stores the returned
 * status and shop info and then calls refreshView. refreshView shows layout_null when the status
 * is null or empty, and otherwise the layout for "S", "P" or "F". In the "F" state a second
 * request fills tv_error, and the reApply button switches back to layout_null with isReApply set.
 * Both pending requests are held in fields so that onDestroy can cancel them.
 */
package com.briledex.ecentm.consumer.core.seller

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.seller.event.MerchantInfoBean
import com.briledex.ecentm.consumer.core.seller.event.MerchantShopInfo
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import retrofit2.Call

class MerchantMainActivity : BaseActivity() {

    /**
     * Codes compared against the upper-cased server status in refreshView.
     */
    private val STATUS_S = "S"
    private val STATUS_P = "P"
    private val STATUS_F = "F"
    /**
     * Null or empty selects layout_null; it is also cleared by the reApply button.
     */
    private var status: String? = null
    private var infoCall: Call<BaseRsps<MerchantShopInfo>>? = null
    private var checkCall: Call<BaseRsps<MerchantShopInfo>>? = null
    private var reApplyCall: Call<BaseRsps<MerchantInfoBean>>? = null
    /**
     * Sent as the "reapply" extra to MerchantApplyActivity. It turns true only after the reApply
     * button is tapped and is never set back to false here.
     */
    private var isReApply:Boolean=false

    private var mMerchantInfo: MerchantShopInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { _ -> onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).also { textview ->
            textview.text = "商户"
        }

        initView()
    }

    /**
     * Querying on every resume means the panel reflects any change made in MerchantApplyActivity
     * when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        merchantShopCheck()
    }

    /**
     * Hides all four panels so nothing is visible until the first status response arrives.
     */
    private fun initView() {

        findViewById<LinearLayout>(R.id.layout_null).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_s).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_p).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_f).visibility = View.GONE

        // isReApply is read when the button is clicked, not when the listener is set, so a later
        // reApply tap is carried into this intent.
        findViewById<SuperButton>(R.id.btn_company).setOnClickListener {
            startActivity(
                Intent(this, MerchantApplyActivity::class.java).putExtra(
                    "merchant_type",
                    "company"
                ).putExtra("reapply",isReApply)
            )
        }
        findViewById<SuperButton>(R.id.btn_person).setOnClickListener {
            startActivity(
                Intent(this, MerchantApplyActivity::class.java).putExtra(
                    "merchant_type",
                    "person"
                ).putExtra("reapply",isReApply)
            )
        }
        findViewById<SuperButton>(R.id.btn_download).setOnClickListener { _ ->
            var di = Intent()
            di.run {
                // This string is the same value as Intent.ACTION_VIEW, so the system picks an app
                // to open the address.
                action = "android.intent.action.VIEW"
                data = Uri.parse("https://www.pgyer.com/APP_SHORT_KEY")
            }
            startActivity(di)
        }
    }

    /**
     * Exactly one panel becomes visible for empty, "S", "P" or "F". Any other non-empty status
     * matches no branch and leaves every panel as it was.
     */
    private fun refreshView() {
        if (!status.isNullOrEmpty()) {
            LoggerPrinter.log(Log.ERROR, null, "refreshView status = $status")
            status?.run {
                // Upper-casing lets a lower-case "p" from the server match STATUS_P.
                when (toUpperCase()) {
                    STATUS_S -> {
                        findViewById<LinearLayout>(R.id.layout_null).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layout_s).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.layout_p).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layout_f).visibility = View.GONE


                    }
                    STATUS_P -> {
                        findViewById<LinearLayout>(R.id.layout_null).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layout_s).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layout_p).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.layout_f).visibility = View.GONE
                        // On the pending panel the only action offered is to leave the screen.
                        findViewById<SuperButton>(R.id.btn_back).setOnClickListener {
                            finish()
                        }
                    }
                    STATUS_F -> {
                        findViewById<LinearLayout>(R.id.layout_null).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layout_s).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layout_p).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layout_f).visibility = View.VISIBLE
                        // Runs every time the failed panel is rendered, which includes every
                        // resume while the status stays "F".
                        callMerchantShopReApply()
                        // Tapping clears status, so the refreshView call takes the else branch and
                        // shows layout_null. From there, apply launches carry reapply=true. The
                        // next resume fetches the status again and can show "F" once more.
                        findViewById<SuperButton>(R.id.btn_reApply).setOnClickListener {
                            status = null
                            isReApply=true
                            refreshView()
                        }
                    }
                }
            }
        } else {
            LoggerPrinter.log(Log.ERROR, null, "refreshView status is $status")
            findViewById<LinearLayout>(R.id.layout_null).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_s).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_p).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_f).visibility = View.GONE
        }
    }


    private fun merchantShopCheck() {
        if (checkCall != null) {
            checkCall = null
            return
        }
        showProgressDialog()
        checkCall = ApiService.getInstance().merchantShopCheck()
        checkCall?.enqueue(object : BaseCallBack<BaseRsps<MerchantShopInfo>>() {
            override fun onSuccess(baseRsps: BaseRsps<MerchantShopInfo>?) {
                // An empty status is turned into null, so both cases lead to layout_null.
                status = if (!baseRsps?.data?.status.isNullOrEmpty()) {
                    baseRsps?.data?.status
                } else {
                    null
                }
                mMerchantInfo = baseRsps?.data
                refreshView()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // No dialog is shown for an activity that is closing or already destroyed.
                if (isFinishing || isDestroyed) return
                showErrorTipDialog(this@MerchantMainActivity, s)
            }

            // Clearing checkCall after each request ends lets the next onResume start a new check.
            override fun onEnd() {
                proDialogDismiss()
                checkCall = null
                super.onEnd()
            }
        })
    }

    private fun callMerchantShopReApply() {
        if (reApplyCall != null) {
            reApplyCall = null
            return
        }
        reApplyCall = ApiService.getInstance().merchantShopReApply()
        reApplyCall?.enqueue(object :BaseCallBack<BaseRsps<MerchantInfoBean>>(){
            override fun onSuccess(baseRsps: BaseRsps<MerchantInfoBean>?) {
                // Joins each addition with a trailing newline, so ["a","b"] gives "a\nb\n". A null
                // or empty list gives "" and clears tv_error.
                var str = ""
                baseRsps?.data?.addtions?.run {
                    if (this.isNotEmpty()){
                        this.forEach {
                            str = "${str}${it}\n"
                        }
                    }
                }
                findViewById<TextView>(R.id.tv_error).text=str

            }

            // Errors are ignored, so tv_error keeps whatever text it held before.
            override fun onError(code: Int?, s: ErrorRsps?) {

            }

            override fun onEnd() {
                // Cleared when the request ends, so the next "F" render can send a new request.
                reApplyCall=null
                super.onEnd()
            }
        })
    }

    /**
     * Cancels requests that are still pending, so their callbacks do not touch views after the
     * activity is gone.
     */
    override fun onDestroy() {
        checkCall?.cancel()
        reApplyCall?.cancel()
        super.onDestroy()
    }

    override fun getLayoutResource(): Int = R.layout.act_merchant_select_type
}
