/*
 * Collects a fuel card's holder name, phone and card number for the operator named in the
 * launching intent, checks them locally, then asks the server to verify the account. The
 * "operator" extra sets the length filter on the card field in onCreate, and the prefix and length
 * rules applied when the add button is pressed. After a successful server check, the entered
 * values are posted through AppManager as a PetroCardRechargeBean and RechargePetroCardActivity is
 * started, so the card details travel through AppManager rather than in the intent.
 */
package com.briledex.ecentm.consumer.core.rechargepetro

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.PetroCardRechargeBean
import com.briledex.ecentm.consumer.model.api.ToPetroCardBean

class RechargePetroAddCardActivity : BaseActivity() {

    /**
     * Operator key read from the intent in onCreate. "sinopec" and "cnpc" get card rules; any
     * other value only needs a non-empty card number.
     */
    var operator: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //关闭
        this.findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            super.onBackPressed()
        }
        this.findViewById<TextView>(R.id.tab_tv).text = "添加加油卡"
        this.findViewById<TextView>(R.id.tab_other).text = "充值记录"
        this.findViewById<TextView>(R.id.tab_other).visibility = View.INVISIBLE

        operator = this.intent.getStringExtra("operator")
        if (operator?.isNullOrEmpty() == true) {
            this.Terror("缺少参数，请重试")
            this.finish()
            return
        }
        // Caps typing at the card length each operator expects (19 for sinopec, 16 for cnpc).
        // Other operators get no cap.
        when (operator) {
            "sinopec" -> this.findViewById<EditText>(R.id.txt_cardNo).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(19))
            "cnpc" -> this.findViewById<EditText>(R.id.txt_cardNo).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
        }

        this.findViewById<SuperButton>(R.id.btn_add).setOnClickListener {
            this.checkPetroCardsAccount()
        }
    }

    /**
     * 验证加油卡信息
     */
    private fun checkPetroCardsAccount() {
        // The province label is sent as displayed, without any check.
        val province = this.findViewById<TextView>(R.id.txt_province).text.toString()
        val gasCardName = this.findViewById<EditText>(R.id.txt_name).text.toString()
        if (gasCardName.isEmpty()) {
            this.findViewById<EditText>(R.id.txt_name).setError("请输入持卡人完整姓名")
            return
        }
        val gasCardTel = this.findViewById<EditText>(R.id.txt_phone).text.toString()
        // The || stops at the first failing check, so only one error is set on the phone field.
        // The pattern accepts an empty string, or 11 digits where the first is 1 and the second is
        // 3 to 9, for example 13812345678.
        if (!gasCardTel.parityEmpty({
                    this.findViewById<EditText>(R.id.txt_phone).setError(this.getString(R.string.error_phone_empty))
                }) || !gasCardTel.parity("^$|^1[3-9]\\d{9}$", {
                    this.findViewById<EditText>(R.id.txt_phone).setError(this.getString(R.string.error_phone_input))
                })) return

        val gasCardNo = this.findViewById<EditText>(R.id.txt_cardNo).text.toString()
        if (gasCardNo.isEmpty()) {
            this.findViewById<EditText>(R.id.txt_cardNo).setError("请输入加油卡号")
            return
        } else {
            // Example: the sinopec number 1000123456789012345 (19 characters starting with 1000)
            // passes, while 1000 followed by 14 digits fails on length. A cnpc number needs the
            // 9030 prefix and exactly 16 characters.
            when (operator) {
                "sinopec" -> {
                    if (!gasCardNo.startsWith("1000") || gasCardNo.length != 19) {
                        this.findViewById<EditText>(R.id.txt_cardNo).setError("请输入19位正确的加油卡号")
                        return
                    }
                }
                "cnpc" -> {
                    if (!gasCardNo.startsWith("9030") || gasCardNo.length != 16) {
                        this.findViewById<EditText>(R.id.txt_cardNo).setError("请输入16位正确的加油卡号")
                        return
                    }
                }
            }
        }

        // The progress dialog opened here is closed in the callback's onEnd.
        this.showProgressDialog()
        ApiService.getInstance().checkPetroCardsAccount(ToPetroCardBean(province, operator, gasCardNo, gasCardName, gasCardTel))
                .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                    // The same five values that were sent for checking are posted as a
                    // PetroCardRechargeBean before the next screen opens. This screen is not
                    // finished, so it stays on the back stack.
                    override fun onSuccess(baseRsps: BaseRsps<String>?) {
                        //加油卡信息验证成功
                        AppManager.getInstance().post(PetroCardRechargeBean(province, operator, gasCardNo, gasCardName, gasCardTel))
                        this@RechargePetroAddCardActivity.startActivity(Intent(this@RechargePetroAddCardActivity, RechargePetroCardActivity::class.java))
                    }

                    override fun onError(code: Int?, s: ErrorRsps?) {
                        // A rejection from the server is shown as an error tip dialog built from
                        // the ErrorRsps.
                        showErrorTipDialogBySms(this, this@RechargePetroAddCardActivity.supportFragmentManager, s)
                    }

                    override fun onEnd() {
                        this@RechargePetroAddCardActivity.proDialogDismiss()
                    }


                })
    }

    override fun getLayoutResource() = R.layout.act_recharge_petro_addcard
}
