/*
 * Runs a screen for changing the login password. The masked phone number is shown, and a one-time
 * SMS code can be requested, which starts a 90-second countdown on the request button. Submitting
 * validates the old password, the new password and its confirmation, and the code, then sends them
 * in a shared PswBean. A scheduled executor drives the countdown while countTime gates repeat
 * requests, and onDestroy shuts the executor down.
 */
package com.briledex.ecentm.consumer.core.my

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.parityEquals
import com.daotangbill.exlib.commons.utils.parityMinSize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.PswBean
import com.briledex.ecentm.consumer.utils.PreUtils
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/***
 * 修改登陆密码
 */
@SuppressLint("MissingSuperCall")
class ModifyLoginPswActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tabTv = findViewById<TextView>(R.id.tab_tv)
        tabTv.text = getString(R.string.title_mdy_login_psw)
        val tabBack = findViewById<ImageView>(R.id.tab_back)
        tabBack.setOnClickListener { onBackPressed() }
        val phone = PreUtils.getString("phone")
        // Only an 11-character stored phone is masked, keeping the first three and last four
        // characters, e.g. "13812345678" becomes "138****5678"; otherwise the label keeps its
        // layout text.
        if (phone.isNotEmpty() && phone.length == 11) {
            val userPhone = findViewById<TextView>(R.id.user_phone)
            userPhone.text = "${phone.substring(0,3)}****${phone.substring(7,11)}"
        }
        val toGetSmsTv = findViewById<TextView>(R.id.to_get_sms)
        toGetSmsTv.bindClick({ toGetSms() }, 2L, this)
        val nextLayout = findViewById<TextView>(R.id.to_next)
        nextLayout.bindClick({
            toNext()
        }, 2L, this)

        // Tapping the root layout outside the inputs hides the soft keyboard.
        findViewById<LinearLayout>(R.id.root_layout).setOnClickListener { hideKeyboard(this@ModifyLoginPswActivity) }
    }

    private fun toNext() {
        val oldPsw =findViewById<EditText>(R.id.user_psw).text.toString()
        val newPsw = findViewById<EditText>(R.id.new_psw).text.toString()
        val anginPsw = findViewById<EditText>(R.id.sure_new_psw).text.toString()
        val edSms = findViewById<EditText>(R.id.user_code).text.toString()
        // The checks are joined with &&, so evaluation stops at the first one that returns false
        // and no request is sent. Both passwords need at least 6 characters, the confirmation must
        // equal the new password, and the SMS code is checked with 4 as both size bounds.
        val allow = oldPsw.parityEmpty(this,resources.getString(R.string.error_psw_old_empty))
                && oldPsw.parityMinSize(this, 6, resources.getString(R.string.error_psw_too_short))
                && newPsw.parityEmpty(this, resources.getString(R.string.error_psw_new_empty))
                && newPsw.parityMinSize(this, 6, resources.getString(R.string.error_psw_too_short))
                && anginPsw.parityEmpty(this,resources.getString(R.string.error_psw_input_differ))
                && newPsw.parityEquals(this, anginPsw, resources.getString(R.string.error_psw_input_differ))
                && edSms.parityEmpty(this, getString(R.string.error_sms_empty))
                && edSms.paritySize(this, 4, 4, resources.getString(R.string.error_sms_input))

        if (allow) {
            // The same bean instance is reused on every submit, so each field is overwritten
            // before the request.
            bean.newPwd = newPsw
            bean.oldPwd = oldPsw
            bean.sms = edSms
            ApiService.getInstance()
                    .changeLoginPsw(bean)
                    .enqueue(object :BaseCallBack<BaseRsps<String>>() {
                        override fun onSuccess(bean: BaseRsps<String>?) {
                            this@ModifyLoginPswActivity.Tsuccess(getString(R.string.tip_pay_psw_mdy_success))
                            finish()
                        }

                        // A failed change leaves the screen open with the inputs intact, so the
                        // user can correct them and submit again.
                        override fun onError(code: Int?, bean: ErrorRsps?) {
                            showErrorTipDialogBySms(this,supportFragmentManager,bean)
                        }
                    })
        }
    }

    private var checkSms = false
    private fun toGetSms() {
        // A request is refused while the countdown is above zero; at 0 or -1 a new code may be
        // requested.
        if (countTime>0){
            return
        }
         ApiService.getInstance()
                 .changeLoginPswSms()
                 .enqueue(object :BaseCallBack<BaseRsps<String>>(){
                     override fun onSuccess(bean: BaseRsps<String>?) {
                         // checkSms is set here, but toNext does not read it.
                         checkSms = true
                         countDown()
                         this@ModifyLoginPswActivity.Tsuccess(getString(R.string.tip_send_sms_success))
                         }

                     override fun onError(code: Int?, e: ErrorRsps?) {
                         showErrorTipDialogBySms(this,supportFragmentManager,e)
                     }
                 })
    }

    /**
     * countTime starts at -1 so the first request is allowed; countDown sets it to 90 and each
     * tick lowers it.
     */
    private var timer : ScheduledExecutorService?= null
    internal var countTime = -1

    private fun countDown() {
        // Any earlier executor is stopped with shutdownNow before a new one starts, so only one
        // ticker ever updates the label.
        if (timer == null){
            timer = (ScheduledThreadPoolExecutor(1))
        }else{
            timer?.shutdownNow()
            timer = null
            timer =(ScheduledThreadPoolExecutor(1))
        }
        countTime = 90
        // The first tick runs at once, then one runs every second. The label shows 90 down to 0
        // over 91 ticks, then countTime is -1 and the label switches to the retry text. Ticking
        // goes on until the executor is replaced or shut down. Views are changed inside
        // handler.post rather than on the executor thread.
        timer?.scheduleWithFixedDelay({
            handler.post {
                if (countTime<0){
                    val toGetSmsTv = findViewById<TextView>(R.id.to_get_sms)
                    toGetSmsTv.text = getString(R.string.tip_sms_again)
                }else{
                    val toGetSmsTv = findViewById<TextView>(R.id.to_get_sms)
                    toGetSmsTv.text = String.format(getString(R.string.tip_sms_count_down_time),countTime)
                    countTime--
                }
            }
        },0,1, TimeUnit.SECONDS)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stopping the executor here keeps ticks from posting view updates after the activity
            // is destroyed.
            timer?.shutdownNow()
            timer = null
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    private val bean= PswBean()

    /**
     * BaseActivity inflates this layout, so every findViewById id above must exist in it.
     */
    override fun getLayoutResource(): Int = R.layout.act_modify_login_psw
}
