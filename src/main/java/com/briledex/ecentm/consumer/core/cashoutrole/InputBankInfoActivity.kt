/*
 * Collects a bank card number and phone number, prefilled from the "bankNo" and "phone" intent
 * extras, and asks ApiService for the matching bank name. The OK button checks both fields,
 * cancels any earlier request and sends a new one tracked in mCall. On success it posts a
 * CashoutRoleBankEvent with the card number, the returned name and the phone, then closes after a
 * short delay. On failure the screen stays open for correction.
 */
package com.briledex.ecentm.consumer.core.cashoutrole

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.event.CashoutRoleBankEvent
import retrofit2.Call

class InputBankInfoActivity : BaseActivity() {

    override fun getLayoutResource() = R.layout.act_cashout_role_bankinfo
    /**
     * The pending bank-name request, or null when idle, so a repeated tap can cancel the earlier
     * one.
     */
    var mCall: Call<BaseRsps<String>>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv)!!.text = "收款权限"
        findViewById<ImageView>(R.id.tab_back)!!.setOnClickListener {
            this@InputBankInfoActivity.onBackPressed()
        }
        // Missing extras become empty strings, so the fields start blank instead of failing.
        val bankNo = intent.getStringExtra("bankNo") ?: ""
        val phone = intent.getStringExtra("phone") ?: ""

        findViewById<EditText>(R.id.txt_bankNo).setText(bankNo)
        findViewById<EditText>(R.id.txt_phone).setText(phone)
        findViewById<SuperButton>(R.id.btn_ok)!!.setOnClickListener {
            // Shadows the outer bankNo: the trimmed text the user finally typed is what gets sent,
            // not the prefilled extra.
            val bankNo = findViewById<EditText>(R.id.txt_bankNo).text.toString().trim()
            if (bankNo.isEmpty()) {
                Terror("请输入银行卡号")
                return@setOnClickListener
            }
            // Unlike the card number, the phone is not trimmed, so leading or trailing spaces fail
            // the pattern check below.
            val phone = findViewById<EditText>(R.id.txt_phone).text.toString()
            if (phone.isEmpty()) {
                Terror(getString(R.string.error_phone_empty))
                return@setOnClickListener
            }
            // Accepts an empty value or an 11-digit mobile number starting with 1 and 3-9
            if (!phone.parity("^$|^1[3456789]\\d{9}$") { Terror(getString(R.string.error_phone_input)) }) {
                // A false result from parity ends the tap here, with no request sent.
                return@setOnClickListener
            }
            // Drops any unfinished request before starting a new one.
            if (mCall != null) {
                mCall?.cancel()
                mCall = null
            }
            showProgressDialog()
            hideKeyboard()
            mCall = ApiService.getInstance().getCashoutBankName(bankNo, phone, "", "")
            mCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
                override fun onSuccess(result: BaseRsps<String>?) {
                    val name = result?.data
                    // name is null when the response carries no data, and the event is still
                    // posted.
                    AppManager.getInstance().postOnly(CashoutRoleBankEvent(bankNo, name, phone))
                    // Waits 500 ms before closing.
                    handler.postDelayed({
                        finish()
                    }, 500)
                }

                override fun onError(result: Int?, error: ErrorRsps?) {
                    // An error with no message closes nothing and shows nothing.
                    if (error != null && !error.msg.isNullOrEmpty()) {
                        Terror(error.msg[0])
                    }
                }

                override fun onEnd() {
                    super.onEnd()
                    proDialogDismiss()
                    // Clearing the reference lets the next tap start a fresh request without
                    // cancelling a finished one.
                    mCall = null
                }
            })
        }
    }
}
