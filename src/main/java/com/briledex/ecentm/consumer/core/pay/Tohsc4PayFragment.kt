/*
 * Runs the SMS-code step of a card payment: it builds a styled prompt naming the bank, card tail
 * and reserved phone from the presenter, keeps a 90-tick countdown on the send-code button, and
 * forwards send and check requests to the presenter. The presenter answers through the
 * UnionpayView and SmsView callbacks, and check results are routed to a hosting BPayActivityV2,
 * which swaps in the handling, success or failure screen. setPresenter must run before
 * onViewCreated, or the prompt stays unset and the buttons call nothing.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract.Presenter
import com.briledex.ecentm.consumer.core.pay.contract.PayContract.SmsView
import com.briledex.ecentm.consumer.core.pay.contract.PayContract.UnionpayView
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.getSplanString

@SuppressLint("MissingSuperCall")
class Tohsc4PayFragment : DtBaseFragment(), UnionpayView, SmsView {

    private var presenter: Presenter? = null
    /**
     * Stays -1 until the first timer tick, then holds 90 minus the elapsed ticks.
     */
    private var countTime: Int = -1

    override fun setPresenter(bean: Presenter?) {
        this.presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_only_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bank = presenter?.bankCard
        setCardName(bank?.bankName, bank?.cardNo,
                presenter?.checkBack?.mobile)

        val edit = view.findViewById<EditText>(R.id.to_edit_gold)
        // Caps input at 4 characters, matching the 4 and 4 bounds passed to paritySize in toPay.
        edit.filters = arrayOf(InputFilter.LengthFilter(4))

        view.findViewById<TextView>(R.id.to_get_sms).run {
            bindClick({ toGet() }, 2L, this@Tohsc4PayFragment)
        }

        view.findViewById<TextView>(R.id.to_pay).run {
            bindClick({ toPay() }, 2L, this@Tohsc4PayFragment)
        }

        view.findViewById<TextView>(R.id.back_main).run {
            bindClick({ cancelPay() }, 2L, this@Tohsc4PayFragment)
        }

        // The countdown starts as soon as the view exists, not only after a tap on the send
        // button.
        countDown()
    }

    private fun cancelPay() {
        when (activity) {
            is BPayActivityV2 -> (activity as BPayActivityV2).cancelPay()
        }
    }

    private fun toPay() {

        val edit = requireView().findViewById<EditText>(R.id.to_edit_gold)
        val text = edit.text.toString()
        // An invalid code returns here, before the progress dialog is shown or the presenter is
        // called.
        if (!paritySize(text, activity, 4, 4, "请输入正确的验证码")) return


        showProgressDialog("正在处理，请稍后……")
        // The code must be stored on cashoutBean before toCheckSms so the presenter's check
        // request carries it.
        presenter?.cashoutBean?.code = text

        presenter?.toCheckSms(this)
    }

    private fun setCardName(bankName: String?, cardNo: String?, phone: String?) {
        // If any of the three values is missing, the card_name label keeps its layout text.
        if (bankName == null || cardNo == null || phone == null) return

        val builder = SpannableStringBuilder("你需要用")
        val bankSpan = getSplanString(bankName, 1.25f)
        val cardNoSpan = getSplanString("信用卡 尾号", 0.8f)
        val numSpan = getSplanString(cardNo, 1.25f)
        val phoneSpan = getSplanString(phone, 1.25f)
        val phoneStrSpan = getSplanString("的\n预留手机", 0.8f, "#000000")
        val getCodeSpan = getSplanString("获取验证码", 0.8f, "#000000")

        // Append order gives "你需要用" + bank + "信用卡 尾号" + card number + "的\n预留手机" + phone + "获取验证码",
        // so the phone follows its label span.
        builder.append(bankSpan)
        builder.append(cardNoSpan)
        builder.append(numSpan)
        builder.append(phoneStrSpan)
        builder.append(phoneSpan)
        builder.append(getCodeSpan)

        val name = requireView().findViewById<TextView>(R.id.card_name)
        name.text = builder
    }

    private fun toGet() {
        // The countdown restarts before the send request, and smsError stops it again if sending
        // fails.
        countDown()
        presenter?.toSendSms(this)
    }

    override fun error(bean: ErrorRsps?) {
        proDialogDismiss()
    }

    override fun netError() {
        proDialogDismiss()
    }

    override fun smsSuccess() {
        activity?.Tsuccess(getString(R.string.tip_send_sms_success))
    }

    override fun smsError(bean: ErrorRsps?) {
        // The "timer" token matches the tag used by countDown, so the pending countdown stops and
        // the button shows the retry text at once.
        handler.removeCallbacksAndMessages("timer") {
            requireView().findViewById<TextView>(R.id.to_get_sms).text = getString(R.string.tip_sms_again)
        }
        showErrorTipDialogBySms(childFragmentManager, bean)
    }

    override fun checkSmsSuccess() {
        proDialogDismiss()
        toShowSuccess()
    }

    override fun checkSmsError(bean: ErrorRsps?) {
        proDialogDismiss()
        // An rc of "3" keeps the user on this screen with an error dialog. "S" still counts as
        // success. "B" and any other value, including a null bean, open the failure screen.
        when {
            bean?.rc == "3" -> showErrorTipDialogBySms(childFragmentManager, bean)
            bean?.rc == "S" -> toShowSuccess()
            bean?.rc == "B" -> toShowError()
            else -> toShowError()
        }
    }

    private fun toShowSuccess() {
        when (activity) {
            is BPayActivityV2 -> {
                val activity = activity as BPayActivityV2
                // A presenter failure rc of "P" sends the user to the handling screen instead of
                // the success screen.
                when (presenter?.failure?.rc) {
                    "P" -> activity.addFragments(BPayActivityV2.PAY_HANDLE)
                    else -> activity.addFragments(BPayActivityV2.PAY_SUCCESS)
                }
            }
        }
    }

    private fun toShowError() {
        when (activity) {
            is BPayActivityV2 -> {
                val activity = activity as BPayActivityV2
                activity.addFragments(BPayActivityV2.PAY_FAILURE)
            }
        }
    }

    private fun countDown() {
        handler.timer(90, "timer") { time, _ -> // 定时器
            countTime = 90 - time.toInt()
            // For example, at tick 30 countTime is 60 and the formatted remaining time is shown.
            // At tick 90 it reaches 0 and the retry text replaces the count.
            if (countTime <= 0) {
                requireView().findViewById<TextView>(R.id.to_get_sms).text = getString(R.string.tip_sms_again)
            } else {
                val countFormat = getString(R.string.tip_sms_count_down_time)
                requireView().findViewById<TextView>(R.id.to_get_sms).text = String.format(countFormat, countTime)
            }
        }
    }
}
