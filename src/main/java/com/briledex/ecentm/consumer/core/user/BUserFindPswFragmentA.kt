/*
 * Runs the first step of password recovery: the user enters a phone number to get an SMS code,
 * then enters that code to have it checked. toGet validates the number, asks the presenter to send
 * the code and starts a 90-second countdown on the request button. The presenter replies through
 * toSuccess or getSmsError. toNext validates the code and confirms the number is unchanged, stores
 * the code on the presenter's bean and asks the presenter to check it; checkSmsSuccess then tells
 * the host activity which step to show.
 */
package com.briledex.ecentm.consumer.core.user

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.parityEquals
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.user.contract.FindPswContract
import com.briledex.ecentm.consumer.dialog.getErrorMsg
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("MissingSuperCall")
class BUserFindPswFragmentA :DtBaseFragment(), FindPswContract.View {
    /**
     * Set only by toSuccess. toNext refuses to continue while it is false, and clears it when the
     * phone number no longer matches.
     */
    private var checkSms: Boolean = false
    /**
     * Seconds left in the resend countdown, where -1 means it has finished. toGet ignores taps
     * while it is above zero.
     */
    private var smsTime = -1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_b_findpsw_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toSms = requireView().findViewById<TextView>(R.id.to_get_sms)
        toSms.bindClick(::toGet, 2, this)
        requireView().findViewById<LinearLayout>(R.id.root_layout).setOnClickListener{
            hideKeyboard()
        }
    }

    private fun toGet(){
        if(smsTime>0){
            return
        }
        val userName = requireView().findViewById<EditText>(R.id.user_name).text.toString()
        if(parityEmpty(userName){
                showError(getString(R.string.error_phone_empty))
            }){
            // The pattern accepts an empty string, or 11 digits starting with 1 such as
            // "13812345678"; empty input has already been rejected by parityEmpty.
            if(parity(userName,"^$|^1\\d{10}$"){
                    showError(getString(R.string.error_phone_input))
                }){
                presenter?.getSms(this,userName)
                countDown1()
            }
        }
    }
    override fun toSuccess() {
        checkSms = true
        activity?.Tsuccess(getString(R.string.tip_send_sms_success))
    }

    override fun checkSmsSuccess(isIdentity:Boolean) {
        //验证是否实名
        (activity as? BUserFindPswActivity)?.let {
            // The step comes from presenter.toGetIsID(): step 2 when it returns true, otherwise
            // step 1.
            if(presenter?.toGetIsID() == true){
                it.addFragment(2)
            }else{
                it.addFragment(1)
            }
        }
    }

    override fun getSmsError(error: ErrorRsps?) {
        // Setting the counter to 0 makes the next tick show 0 and then the resend text, so the
        // user can request again at once.
        if(smsTime>0)
            smsTime = 0
        showError(error)
    }

    override fun setQuestions(list: List<String>) {

    }

    override fun showError(error: ErrorRsps?) {
        showError(getErrorMsg(error))
    }

    private fun showError(str: String?){
        val toGetSms = requireView().findViewById<TextView>(R.id.error_txt)
        toGetSms.text = str
    }

    fun toNext(){
        if(!checkSms){
            showError(getString(R.string.error_sms_not_get))
            return
        }
        val code = requireView().findViewById<EditText>(R.id.user_code).text.toString()
        if(parityEmpty(code){
                showError(getString(R.string.error_sms_empty))
            }){
            if(paritySize(code,4,4){
                    showError(getString(R.string.error_sms_empty))
                }){
            }else{
                return
            }
        }else{
            return
        }

        val userName = requireView().findViewById<EditText>(R.id.user_name).text.toString()
        // The SMS went to the mobile stored in the presenter's bean. If the field now holds
        // another number, the entered code is cleared, checkSms is reset and the countdown is cut
        // to 1 so a resend is soon allowed.
        if(!parityEquals(presenter?.getPswBean()?.mobile,userName){
                requireView().findViewById<EditText>(R.id.user_code).text = null
                showError(getString(R.string.error_phone_change_to_get_sms))
                if(smsTime>1)
                    smsTime = 1
            }){
            checkSms = false
            return
        }
        // Together with the mobile already on the bean, this gives the presenter both values when
        // toCheckSms is called.
        presenter?.getPswBean()?.code = code
        presenter?.toCheckSms(this)
    }

    var presenter: FindPswContract.Presenter? = null
    private var timer1: ScheduledExecutorService? = null
    private fun countDown1() {
        // Any earlier executor is shut down first so only one task decrements smsTime; two tasks
        // would count down twice per second.
        if (timer1 == null) {
            timer1 = ScheduledThreadPoolExecutor(1)
        } else {
            timer1?.shutdownNow()
            timer1 = null
            timer1 = ScheduledThreadPoolExecutor(1)
        }
        smsTime = 90
        // Ticks every second starting now and posts the update to handler. Trace: the button shows
        // 90, 89, …, 0, then smsTime becomes -1 and every later tick shows the resend text until
        // the executor is shut down.
        timer1?.scheduleWithFixedDelay(object : Runnable {
            override fun run() {
                handler.post {
                    if (smsTime < 0) {
                        requireView().findViewById<TextView>(R.id.to_get_sms).text =  getString(R.string.tip_sms_again)
                    } else if (smsTime >= 0) {
                        requireView().findViewById<TextView>(R.id.to_get_sms).text =  String.format(getString(R.string.tip_sms_count_down_time),smsTime--)
                    }
                }
            }
        }, 0, 1, TimeUnit.SECONDS)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops the ticking task so it no longer posts view updates after the fragment is
            // destroyed.
            timer1?.shutdownNow()
            timer1 = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
