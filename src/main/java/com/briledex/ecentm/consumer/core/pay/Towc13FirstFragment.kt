/*
 * Collects a card's CVN2, its expiry and a 4-digit SMS code for a payment, and passes results to
 * the host activity. A presenter injected through setPresenter holds the card data and the
 * cashoutBean that validation fills in. The get-SMS button validates the card fields, starts a
 * 90-second countdown and asks the presenter to send an SMS. The pay button validates again,
 * stores the code and goes straight to checkSmsSuccess. The timer and countTime fields are shared
 * by countDown, smsError and onDestroy.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.getSplanString

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("MissingSuperCall")
class Towc13FirstFragment : DtBaseFragment(), PayContract.UnionpayView,
    PayContract.SmsView {


    override fun error(error: ErrorRsps?) {
    }

    override fun netError() {
    }

    /**
     * Null until setPresenter runs; every use goes through ?., so calls made before injection do
     * nothing.
     */
    private var presenter: PayContract.Presenter? = null
    override fun setPresenter(presenter: PayContract.Presenter?) {
        this.presenter = presenter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_pay_sms_without_psw, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The card name, card number and phone come from presenter state; if any is null,
        // setCardName leaves the card_name text as it was.
        val bankCard = presenter?.bankCard
        val name = bankCard?.bankName
        val cardNo = bankCard?.cardNo
        val phone = presenter?.checkBack?.mobile
        setCardName(name, cardNo, phone)

        // The params object is changed and then assigned back so that the card block gets a
        // wrap-content height.
        val params = view.findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams as RelativeLayout.LayoutParams
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        view.findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams = params
        view.findViewById<TextView>(R.id.to_get_sms).bindClick({
            toGet()
        }, 2L, this)
        view.findViewById<TextView>(R.id.to_pay).bindClick({
            toPay()
        }, 2L, this)
        view.findViewById<TextView>(R.id.back_main).bindClick({
            cancelPay()
        }, 2L, this)
    }

    private fun cancelPay() {
        // Only a BPayActivityV2 host can cancel; under any other activity the back button has no
        // effect.
        if(activity is BPayActivityV2){
            (activity as BPayActivityV2).cancelPay()
        }
    }

    private fun toPay() {
        // The card fields are validated again here, so edits made after the SMS request are
        // caught; a pass also rewrites cvn2 and valiDate in cashoutBean.
        if (checkFormat()) {


            val code = view!!.findViewById<EditText>(R.id.to_edit_gold).text.toString()
            // A minimum and maximum of 4 means the code must be exactly four characters.
            if (paritySize(
                            code,
                            activity,
                            4,
                            4, "请输入正确的4位数验证码"))

            {
                showProgressDialog("正在处理，请稍后……")
                presenter?.cashoutBean?.code = code
                // No verification request is made here; checkSmsSuccess at once dismisses the
                // dialog just shown and moves to PAY_END.
                checkSmsSuccess()
            }
        }
    }

    /**
     * Each nested check must pass, and any failure falls through to the log and false; cashoutBean
     * is written only on the success path.
     */
    private fun checkFormat(): Boolean {
        val cvn2 = view!!.findViewById<EditText>(R.id.txt_cvn2).text.toString()
        val validDate = view!!.findViewById<EditText>(R.id.txt_validate).text.toString()
        if (parityEmpty(cvn2, activity, getString(R.string.error_cvn2_empty))) {
            if (paritySize(cvn2, activity, 3, 3, getString(R.string.error_cvn2_input))) {

                if (parityEmpty(
                                validDate,
                                activity,
                                getString(R.string.error_blue_card_time_empty)
                        )) {
                    if (paritySize(validDate, activity, 4, 4, getString(R.string.error_blue_card_time_input)
                            )) {

                        try {
                            // For example, "0927" splits into month "09" and year "27"; non-digit
                            // text makes toInt throw, which the catch below handles.
                            val month = validDate.substring(0, 2)
                            val year = validDate.substring(2, 4)
                            val intMonth = month.toInt()
                            val intYear = year.toInt()
                            if (intMonth < 1 || intMonth > 12) {
                                val str = getString(R.string.error_blue_card_time_valid)
                                activity?.Terror(str)
                                return false
                            }
                            // Two-digit years are compared; for example in 2025 this is 25, so 24
                            // is rejected and 25 passes from the current month on.
                            val currentYear = StringUtils.getDataTime("yyyy").substring(2, 4).toInt()
                            if (currentYear > intYear || (currentYear == intYear && StringUtils.getDataTime("MM").toInt() > intMonth)) {
                                val str = getString(R.string.error_blue_card_time_valid)
                                activity?.Terror(str)
                                return false
                            }

                            val bean = presenter?.cashoutBean
                            bean?.cvn2 = cvn2
                            // Expiry is entered as MMYY and stored as YYMM
                            bean?.valiDate = year + month
                            return true
                        } catch (e: Exception) {
                            activity?.Terror("请填写正确的参数")
                            return false
                        }
                    }
                }
            }
        }
        LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
        return false
    }

    private fun setCardName(name: String?, cardNo: String?, phone: String?) {
        // All three values are required; otherwise the label is not built.
        if (name != null && cardNo != null && phone != null) {
            // The card values are scaled to 1.25 and the fixed wording to 0.8, with some wording
            // forced to black.
            val sb = SpannableStringBuilder("你需要用")
                    .append(getSplanString(name, 1.25f))
                    .append(getSplanString("信用卡 尾号", 0.8f))
                    .append(getSplanString(cardNo, 1.25f))
                    .append(getSplanString("的\n预留手机", 0.8f, "#000000"))
                    .append(getSplanString(phone, 1.25f))
                    .append(getSplanString("获取验证码", 0.8f, "#000000"))
            view!!.findViewById<TextView>(R.id.card_name).text = sb
        }
    }

    private fun toGet() {
        // An SMS is requested only when the card fields are valid; the countdown starts before any
        // send result arrives.
        if (checkFormat()) {
            countDown()
            presenter?.toSendSms(this)
        }
    }

    override fun smsSuccess() {
        activity?.Tsuccess("短信发送成功")
    }

    override fun smsError(error: ErrorRsps?) {
        // With countTime at 0, the next tick shows 0 and drops to -1, and the tick after that
        // restores the retry text and stops the timer.
        countTime = 0
        showErrorTipDialogBySms(this, childFragmentManager, error)
    }


    override fun checkSmsSuccess() {
        val act = activity
        proDialogDismiss()
        if (act is BPayActivityV2)
            // The PAY_END step receives the code from checkBack.
            act.addFragments(BPayActivityV2.PAY_END, presenter?.checkBack?.code)
    }

    override fun checkSmsError(error: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(this, childFragmentManager, error)
    }

    /**
     * A single-thread executor that drives the countdown ticks; countDown replaces it on each
     * call.
     */
    var timer: ScheduledExecutorService? = null
    /**
     * Seconds left on the countdown; -1 before any countdown has started.
     */
    var countTime = -1

    // Updates the SMS button once per second until the countdown runs out
    private fun countDown() {
        if (timer == null) {
            timer = ScheduledThreadPoolExecutor(1)
        } else {
            // Stopping the old executor cancels its pending ticks, so two countdowns never lower
            // countTime at the same time.
            timer?.shutdownNow()
            timer = null
            timer = ScheduledThreadPoolExecutor(1)
        }

        // With an initial delay of 0, the label shows 90 at once and reaches 0 after 90 seconds;
        // the retry text appears one tick later.
        countTime = 90
        timer?.scheduleWithFixedDelay(object : Runnable {
            override fun run() {
                // Ticks run on the executor thread, so each label update is posted through handler
                // instead of touching the view directly.
                handler.post {
                    if (countTime < 0) {
                        view!!.findViewById<TextView>(R.id.to_get_sms).text = getString(R.string.tip_sms_again)
                        timer?.shutdownNow()
                    } else {
                        view!!.findViewById<TextView>(R.id.to_get_sms).text = String.format(getString(R.string.tip_sms_count_down_time), countTime)
                        countTime--
                    }
                }
            }
        }, 0, 1, TimeUnit.SECONDS)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops the executor so that no more ticks are posted after the fragment is destroyed.
            timer?.shutdownNow()
            timer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
