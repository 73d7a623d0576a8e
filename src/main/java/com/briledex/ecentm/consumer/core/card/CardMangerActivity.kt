/*
 * Shows a bank-card management screen with two rows: one opens the receivables-card flow and the
 * other opens the credit-card flow. Each row is gated on a status field of the user from
 * UserRepertory.getUser(). onCreate sets the title and hint texts, then calls initEvent to wire
 * the two click listeners. Both flows are started for a result, and onActivityResult checks the
 * returned request code against RESULT_OK.
 */
package com.briledex.ecentm.consumer.core.card

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog

@SuppressLint("MissingSuperCall")
class CardMangerActivity : BaseActivity() {
    /**
     * Request code passed when launching both the receivables-card and credit-card screens.
     */
    val BIND_SK_CAR_REQUEST = 666

    override fun getLayoutResource(): Int {
        return R.layout.act_manger_card
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tabTitle = findViewById(R.id.tab_tv) as TextView
        tabTitle.text = "银行卡管理"
        (findViewById(R.id.tab_back) as ImageView).setOnClickListener { onBackPressed() }
        initHint("交易将结算至此账户", "")
        initEvent()
    }

    /**
     * Fills the hint under each row: tip1 for the receivables row, tip2 for the credit row.
     */
    private fun initHint(tip1: String, tip2: String) {
        val hint = findViewById(R.id.tv_bind_sk_card_tip) as TextView
        hint.text = tip1
        val hint2 = findViewById(R.id.tv_bind_xy_card_tip) as TextView
        hint2.text = tip2
    }

    fun initEvent() {
        (findViewById(R.id.btn_bind_sk_card) as LinearLayout).setOnClickListener {
            // Status "P" blocks the receivables flow with a tip dialog; any other value, including
            // null, launches ReceivablesCardActivity.
            if (UserRepertory.getUser().debitCardStatus == "P") {
                this@CardMangerActivity.showErrorTipDialog(this@CardMangerActivity,
                        "收款权限审核中，请耐心等待")
            } else {
                startActivityForResult(
                        Intent(this@CardMangerActivity, ReceivablesCardActivity::class.java),
                        BIND_SK_CAR_REQUEST
                )
            }
        }

        (findViewById(R.id.btn_bind_xy_card) as LinearLayout).setOnClickListener {
            val currentUser = UserRepertory.getUser()
            // Three cases on realVerifyStatus: "P" shows a pending tip, "S" opens
            // CreditCardActivity, and any other value shows a dialog that leads to real-name
            // verification.
            if (currentUser.realVerifyStatus == "P") {
                this@CardMangerActivity.showErrorTipDialog(this@CardMangerActivity,
                        "实名认证审核中，请耐心等待")
            } else if (currentUser.realVerifyStatus == "S") {
                startActivityForResult(
                        Intent(this@CardMangerActivity, CreditCardActivity::class.java),
                        BIND_SK_CAR_REQUEST
                )
            } else {
                val dialog = this@CardMangerActivity.showErrorTipDialog(this@CardMangerActivity,
                        getString(R.string.tip_title), getString(R.string.tip_no_real_user),
                        getString(R.string.tip_cannot_real_name), getString(R.string.tip_go_to_real_name))
                // The dialog is reached through ?., so no listener is set when it is null. This
                // listener only closes the dialog.
                dialog?.setDialogListener {
                    dialog.dismissAllowingStateLoss()
                }
                dialog?.setDialogListener2 {
                    // dismissAllowingStateLoss does not throw if the activity state was already
                    // saved, unlike a plain dismiss.
                    dialog.dismissAllowingStateLoss()
                    startActivity(Intent(this@CardMangerActivity, NewRealUserActivity::class.java))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BIND_SK_CAR_REQUEST && resultCode == RESULT_OK) {
            //这里需要请接口刷新页面
            TODO("这里需要请接口刷新页面")
        }
    }
}
