/*
 * Drives a card payment step in which the user enters a card's CVN2 and MMYY expiry, requests an
 * SMS code, then submits the 4-digit code. Both the SMS button and the pay button first run
 * checkFormat, which validates the inputs and writes cvn2 and valiDate into the presenter's
 * cashoutBean. toGet then starts a 90-second countdown and asks the presenter to send the SMS;
 * toPay stores the code in cashoutBean and moves on through checkSmsSuccess. setPresenter must be
 * called before onViewCreated, because the card, phone and cashout data are read from the
 * presenter.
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
class Tozm1FirstFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.SmsView {

    private var presenter: PayContract.Presenter? = null
    private var timer: ScheduledExecutorService? = null
    /**
     * A value of -1 means no countdown has run. countDown sets it to 90, and smsError sets it to 0
     * so the running countdown ends early.
     */
    private var countTime: Int = -1

    override fun setPresenter(bean: PayContract.Presenter?) {
        this.presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_sms_without_psw, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bankCard = presenter?.bankCard
        val bankName = bankCard?.bankName
        val cardNo = bankCard?.cardNo
        val phones = presenter?.checkBack?.mobile
        setCardName(bankName, cardNo, phones)
        // Both lookups resolve the same view id. Reassigning the edited params to that view is
        // what makes the WRAP_CONTENT height take effect.
        val blueCard = requireView().findViewById<RelativeLayout>(R.id.blue_card_first)
        val rl = blueCard.layoutParams as RelativeLayout.LayoutParams
        rl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val blueCardAfter = requireView().findViewById<RelativeLayout>(R.id.blue_card_first)
        blueCardAfter.layoutParams = rl
        val toGetSms = requireView().findViewById<TextView>(R.id.to_get_sms)
        toGetSms.bindClick({ toGet() }, 2, this)
        val toPay = requireView().findViewById<TextView>(R.id.to_pay)
        toPay.bindClick({ toPay() }, 2, this)
        val backMain = requireView().findViewById<TextView>(R.id.back_main)
        backMain.bindClick({ cancelPay() }, 2, this)
    }

    /**
     * This only acts when the host is BPayActivityV2; under any other activity the button does
     * nothing.
     */
    private fun cancelPay() {
        val act = activity
        when (act) {
            is BPayActivityV2 -> {
                act.cancelPay()
            }
            else -> {
            }
        }
    }

    private fun toPay() {
        if (!checkFormat()) return
        val toEditGold = requireView().findViewById<EditText>(R.id.to_edit_gold)
        val gold = toEditGold.text.toString()
        // A min and max of 4 require exactly four characters; otherwise the message is shown and
        // nothing is sent.
        if (!paritySize(gold, activity, 4, 4, "请输入正确的4位数验证码")) return
        showProgressDialog("正在处理，请稍后……")
        // If the presenter or cashoutBean is null, the code is not stored, but the progress dialog
        // is still shown and checkSmsSuccess still runs.
        presenter?.cashoutBean?.code = gold
        checkSmsSuccess()
    }

    private fun checkFormat(): Boolean {
        val verifyStr = requireView().findViewById<EditText>(R.id.txt_cvn2).text.toString()
        val validStr = requireView().findViewById<EditText>(R.id.txt_validate).text.toString()
        if (!parityEmpty(verifyStr, activity, getString(R.string.error_cvn2_empty))) {
            LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
            return false
        }
        if (!paritySize(verifyStr, activity, 3, 3, getString(R.string.error_cvn2_input))) {
            LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
            return false
        }
        if (!parityEmpty(validStr, activity, getString(R.string.error_blue_card_time_empty))) {
            LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
            return false
        }
        if (!paritySize(validStr, activity, 4, 4, getString(R.string.error_blue_card_time_input))) {
            LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
            return false
        }
        // As an example, "0826" gives month 08 and year 26 and is stored as valiDate "2608"
        // (YYMM). Non-digit input makes toInt throw, and the catch below reports it with a toast.
        try {
            val before = validStr.substring(0, 2)// 月
            val after = validStr.substring(2, 4)// 年
            val bIntStr = before.toInt()
            val aIntStr = after.toInt()
            if (bIntStr < 1 || bIntStr > 12) {// 月
                activity?.Terror(getString(R.string.error_blue_card_time_valid))
                return false
            }
            // The year is compared with the last two digits of the current year; within the
            // current year, a month before the current month is refused.
            val timePreInt = StringUtils.getDataTime("yyyy").substring(2, 4).toInt()
            // As an example, if the current two-digit year is 27 and the current month is 09, the
            // expiry "0827" is refused, "0927" passes and any year above 27 passes.
            if (timePreInt > aIntStr || (timePreInt == aIntStr && StringUtils.getDataTime("MM").toInt() > bIntStr)) {
                activity?.Terror(getString(R.string.error_blue_card_time_valid))
                return false
            }
            val bean = presenter?.cashoutBean
            bean?.cvn2 = verifyStr
            bean?.valiDate = after + before
            return true
        } catch (e: Exception) {
            activity?.Terror("请填写正确的参数")
        }
        return false
    }

    private fun setCardName(bankName: String?, cardNo: String?, phone: String?) {
        // If any part is null, the label keeps the text it was inflated with.
        if (bankName == null || cardNo == null || phone == null) return
        val strBuilder = SpannableStringBuilder("你需要用")
        // Card data is scaled to 1.25 and the connecting words to 0.8; two of the connectors are
        // also drawn in black.
        strBuilder.append(bankName.getSplanString(1.25f))
        // 信用卡 尾号
        strBuilder.append("信用卡 尾号".getSplanString(0.8f))
        strBuilder.append(cardNo.getSplanString(1.25f))
        strBuilder.append("的\n预留手机".getSplanString(0.8f, "#000000"))
        strBuilder.append(phone.getSplanString(1.25f))
        strBuilder.append("获取验证码".getSplanString(0.8f, "#000000"))
        val cardName = requireView().findViewById<TextView>(R.id.card_name)
        cardName.text = strBuilder
    }

    private fun toGet() {
        if (!checkFormat()) return
        // The countdown starts before the send request returns. If sending fails, smsError cuts
        // the countdown short.
        countDown()
        presenter?.toSendSms(this)
    }

    override fun error(errorRsps: ErrorRsps?) {
    }

    override fun smsSuccess() {
        activity?.Tsuccess("短信发送成功")
    }

    override fun smsError(errorRsps: ErrorRsps?) {
        // Zero makes the next tick show 0 and drop to -1. The tick after that shows the retry text
        // and stops the timer.
        countTime = 0
        showErrorTipDialogBySms(this, childFragmentManager, errorRsps)
    }

    /**
     * The code from checkBack is passed to the PAY_END step. Under any other host, only the
     * progress dialog is dismissed.
     */
    override fun checkSmsSuccess() {
        val act = activity
        proDialogDismiss()
        when (act) {
            is BPayActivityV2 -> {
                val code = presenter?.checkBack?.code
                act.addFragments(BPayActivityV2.PAY_END, code)
            }
        }
    }

    override fun checkSmsError(errorRsps: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(this, childFragmentManager, errorRsps)
    }

    private fun countDown() {
        // A second tap restarts the countdown. Stopping the earlier scheduler first keeps two
        // timers from both decrementing countTime.
        timer?.shutdownNow()
        timer = ScheduledThreadPoolExecutor(1)
        countTime = 90
        // ticks every second; UI updates are posted to the fragment's handler
        timer?.scheduleWithFixedDelay({
            handler.post {
                // Starting from 90, the button shows 90 down to 0 over 91 ticks. The tick at -1
                // restores the retry text and ends the scheduler.
                if (countTime < 0) {
                    val toGetSms = requireView().findViewById<TextView>(R.id.to_get_sms)
                    toGetSms.text = getString(R.string.tip_sms_again)
                    timer?.shutdownNow()
                } else {
                    val toGetSms = requireView().findViewById<TextView>(R.id.to_get_sms)
                    toGetSms.text = String.format(getString(R.string.tip_sms_count_down_time), countTime)
                    countTime--
                }
            }
        }, 0, 1, TimeUnit.SECONDS)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Shutting the scheduler down here stops new ticks from being scheduled after the
            // fragment is destroyed.
            timer?.shutdownNow()
            timer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun netError() {
    }


}
