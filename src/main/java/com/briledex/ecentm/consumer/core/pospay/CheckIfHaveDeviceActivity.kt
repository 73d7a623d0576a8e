/*
 * Checks whether the merchant already has a card-payment device, then either forwards to
 * SKBMainActivity or shows a purchase poster. onCreate hides the poster and starts
 * checkMerchantPosInfo, whose response fills merchInfo and posOrderStatus and picks the branch. On
 * the poster, the buy button opens BuyDeviceActivity, the underlined text runs a second check in
 * ifCanUseLKL, and the header's rules entry passes the joined posRule lines to
 * POSRulesDetailActivity. Both requests open a progress dialog before sending and close it in
 * onEnd, and both send errors to showErrorTipDialogBySms.
 */
package com.briledex.ecentm.consumer.core.pospay

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.LklNewOrderBean
import com.briledex.ecentm.consumer.model.pojo.LklOrderBean

/**
 * Description: 刷卡宝-检查是否有设备
 */
class CheckIfHaveDeviceActivity : BaseActivity() {

    /**
     * Set from the first response's data; stays null until that response arrives or when it
     * carries no data.
     */
    var merchInfo: LklNewOrderBean? = null
    /**
     * The starting value of posOrderStatus before any response is read.
     */
    private var posOrderStatus0 = 0
    /**
     * The only status that skips the poster and goes straight to SKBMainActivity; it is an Int
     * here, while ifCanUseLKL compares a String "1".
     */
    val posOrderStatus1 = 1
    var posOrderStatus: Int? = posOrderStatus0

    override fun getLayoutResource()=R.layout.act_skb_not_have_device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener{onBackPressed()}
        findViewById<TextView>(R.id.tab_tv).text = "拉卡拉收款"
        findViewById<TextView>(R.id.tab_other).visibility = View.GONE
        // Kept hidden until the first response decides the branch, so a merchant who is forwarded
        // never sees the buy options.
        findViewById<LinearLayout>(R.id.layout_poster).visibility = View.GONE

        // Runs on every creation of the activity, so a recreated screen queries the server again.
        checkMerchantPosInfo()
    }

    private fun checkMerchantPosInfo(){
        showProgressDialog("正在检查商户信息，请稍后")
        ApiService.getInstance().lklCheckMerchantPosInfo("lkl").enqueue(object : BaseCallBack<BaseRsps<LklNewOrderBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<LklNewOrderBean>?) {
                merchInfo = baseRsps?.data
                posOrderStatus = merchInfo?.posOrderStatus
                // Any value but 1 keeps the user here, including missing data: a status of 0 or
                // null shows the poster, and 1 redirects.
                if (posOrderStatus==null || posOrderStatus != posOrderStatus1){
                    findViewById<LinearLayout>(R.id.layout_poster).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.btn_buyPos).setOnClickListener {
                        startActivity(Intent(this@CheckIfHaveDeviceActivity,BuyDeviceActivity::class.java))
                    }
                    // The <u> tag is parsed by fromHtml so the text is shown underlined.
                    findViewById<TextView>(R.id.btn_pay).text = fromHtml("<u>我有设备,直接刷卡</u>")
                    findViewById<TextView>(R.id.btn_pay).setOnClickListener {
                        ifCanUseLKL()
                    }
                    // Each posRule entry is added with a trailing newline, so ["a","b"] gives
                    // "a\nb\n", and a null list leaves the empty string.
                    var rules :String = ""
                    val posRule = merchInfo?.posRule

                    if (posRule!=null){
                        for (item in posRule){
                            rules += (item + "\n")
                        }
                    }
                    findViewById<TextView>(R.id.tv_rules).text = rules
                    findViewById<TextView>(R.id.tab_other).text = "活动规则"
                    findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tab_other).setOnClickListener {
                        // The same joined text shown in tv_rules goes out as the "detail" extra,
                        // which POSRulesDetailActivity reads back.
                        startActivity(Intent(this@CheckIfHaveDeviceActivity,POSRulesDetailActivity::class.java).putExtra("detail",rules))
                    }
                }else{
                    startActivity(Intent(this@CheckIfHaveDeviceActivity,SKBMainActivity::class.java))
                    // Closing this screen keeps back navigation from SKBMainActivity from landing
                    // on the check page again.
                    finish()
                }
            }

            override fun onError(code: Int?, errorRsps: ErrorRsps?) {
                // On failure the poster stays hidden, since its visibility is only changed in
                // onSuccess.
                showErrorTipDialogBySms(this,supportFragmentManager,errorRsps)
            }

            override fun onEnd() {
                super.onEnd()
                // Closes the progress dialog opened at the start of checkMerchantPosInfo.
                proDialogDismiss()
            }
        })
    }

    /**
     * Only reached from the btn_pay click, and unlike the first check it does not call finish, so
     * back returns to the poster.
     */
    internal fun ifCanUseLKL(){
        showProgressDialog()
        ApiService.getInstance().lklCheckMerchantInfo().enqueue(object : BaseCallBack<BaseRsps<LklOrderBean>>(){

            override fun onSuccess(baseRsps: BaseRsps<LklOrderBean>?) {
                val info = baseRsps?.data

                // A null response or null data fails this comparison and falls to the error
                // branch.
                if (info?.posOrderStatus == "1"){
                    //商户有订购
                    startActivity(Intent(this@CheckIfHaveDeviceActivity,SKBMainActivity::class.java))
                }else{
                    val tipMsg = info?.posOrderStatusmsg
                    // A null or empty server message is replaced with a fixed prompt to buy a
                    // device first.
                    if (tipMsg==null || tipMsg.isEmpty()){
                        showErrorTipDialog(this,this@CheckIfHaveDeviceActivity,"您没从我们平台购买过设备，请您先购买！")
                    }else{
                        showErrorTipDialog(this,this@CheckIfHaveDeviceActivity,tipMsg)
                    }
                }
            }

            override fun onError(code: Int?, errorRsps: ErrorRsps?) {
                showErrorTipDialogBySms(this,supportFragmentManager,errorRsps)
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
            }
        })
    }

    /**
     * Uses the two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY on Android N and later, and
     * the older one-argument form below that level.
     */
    internal fun fromHtml(html:String): Spanned {
        val result : Spanned
        result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
        return result
    }
}
