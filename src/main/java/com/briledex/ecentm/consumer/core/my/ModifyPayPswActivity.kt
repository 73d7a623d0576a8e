/*
 * Screen for changing the payment password. onCreate fills the title and the masked phone number,
 * then binds the buttons. The SMS button calls toGetSms, which starts countDown on success.
 * countDown updates the button label once per second on a single-thread executor. countTime is
 * shared between the toGetSms guard and the countdown. toNext checks the fields in a fixed order,
 * fills the reused bean and submits it; a successful submit closes the screen. onDestroy stops the
 * executor.
 */
package com.briledex.ecentm.consumer.core.my

import android.annotation.SuppressLint
import android.os.Bundle
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.parityEquals
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.PayPswBean
import com.briledex.ecentm.consumer.utils.PreUtils
import kotlinx.android.synthetic.main.act_modify_pay_psw.*
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 修改支付密码界面
 */
@SuppressLint("MissingSuperCall")
class ModifyPayPswActivity : BaseActivity() {

    private val bean = PayPswBean()
    /**
     * -1 means no countdown is running. countDown sets it to 90, and each tick lowers it until it
     * passes below zero.
     */
    var countTime = -1
    private var timer: ScheduledExecutorService? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = getString(R.string.title_mdy_pay_psw)
        val phone = PreUtils.getString("phone")
        when {
            // Only an 11-character stored phone is masked, e.g. "13812345678" becomes
            // "138****5678". Any other length leaves the label unchanged.
            phone.isNotEmpty() && phone.length == 11 -> {
                user_phone.text = "${phone.substring(0, 3)}****${phone.substring(7, 11)}"
            }
        }
        tab_back.setOnClickListener { onBackPressed() }
        bindClick<Void>(to_get_sms, { toGetSms() }, 2, this)
        bindClick<Void>(to_next, { toNext() }, 2, this)
        root_layout.setOnClickListener { hideKeyboard(this) }
    }

    private fun toGetSms() {
        // A new SMS request is ignored while the countdown is above zero. It is accepted again
        // once countTime reaches 0 or below.
        if (countTime > 0) {
            return
        }
        ApiService
                .getInstance()
                .changePayPswSms()
                .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                    override fun onSuccess(baseRsps: BaseRsps<String>?) {
                        Tsuccess(this@ModifyPayPswActivity, this@ModifyPayPswActivity.getString(R.string.tip_send_sms_success))
                        countDown()
                    }

                    override fun onError(code: Int?, s: ErrorRsps?) {

                        showErrorTipDialogBySms(this, supportFragmentManager, s)
                    }
                })
    }

    private fun toNext() {
        val userPsw = user_psw.text.toString()
        val newPsw = new_psw.text.toString()
        val sureNewPsw = sure_new_psw.text.toString()
        val sms = user_code.text.toString()
        // The checks run in order and stop at the first failure, showing that check's message. The
        // confirmation is compared before the length check. The new password must be 6–20
        // characters and the SMS code exactly 4.
        if (!parityEmpty(userPsw, this, resources.getString(R.string.error_psw_login_empty))) {
            return
        }
        if (!parityEmpty(newPsw, this, resources.getString(R.string.error_psw_new_empty))){
            return
        }
        if (!parityEquals(newPsw, this, sureNewPsw, resources.getString(R.string.error_psw_input_differ))){
            return
        }
        if (!paritySize(newPsw, this, 6, 20, resources.getString(R.string.error_psw_too_short))){
            return
        }
        if (!parityEmpty(sms, this, getString(R.string.error_sms_empty))){
            return
        }
        if (!paritySize(sms, this, 4, 4, resources.getString(R.string.error_sms_input))){
            return
        }

        // The same bean instance is reused, so every submit overwrites its three fields.
        bean.payPwd = newPsw
        bean.loginPwd = userPsw
        bean.sms = sms
        ApiService
                .getInstance()
                .changePayPsw(bean)
                .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                    override fun onSuccess(baseRsps: BaseRsps<String>?) {
                        Tsuccess(this@ModifyPayPswActivity, getString(R.string.tip_pay_psw_mdy_success))
                        finish()
                    }

                    // On failure the screen stays open with its inputs, so the user can correct
                    // them and retry.
                    override fun onError(code: Int?, s: ErrorRsps?) {
                        showErrorTipDialogBySms(this, supportFragmentManager, s)
                    }
                })
    }

    private fun countDown() {
        // Any earlier executor is shut down and replaced, so two countdowns never tick the same
        // label.
        if (timer == null) {
            timer = ScheduledThreadPoolExecutor(1)
        } else {
            timer?.shutdownNow()
            timer = null
            timer = ScheduledThreadPoolExecutor(1)
        }
        countTime = 90
        // With an initial delay of 0, the label shows 90 at once. The values 90 down to 0 take 91
        // ticks, after which countTime is -1 and the label switches to the retry text. The
        // executor keeps firing until it is replaced or destroyed.
        timer?.scheduleWithFixedDelay(
                {
                    // The tick runs on the executor's thread, so the view update is posted through
                    // handler rather than done directly.
                    handler.post {
                        if (countTime < 0) {
                            to_get_sms.text = getString(R.string.tip_sms_again)
                        } else {
                            to_get_sms.text = String.format(getString(R.string.tip_sms_count_down_time), countTime)
                            countTime--
                        }
                    }
                },
                0, 1, TimeUnit.SECONDS)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops further ticks from posting label updates after the screen is destroyed.
            timer?.shutdownNow()
            timer = null
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    override fun getLayoutResource(): Int {
        return R.layout.act_modify_pay_psw
    }
}
