/*
 * Drives an SMS-confirmed card payment step: it shows which card and phone the code goes to,
 * collects the SMS code and, for a first-time card, extra card fields, and hands them to the
 * presenter. The presenter is injected through setPresenter and supplies bankCard, checkBack and
 * cashoutBean. Validated values are written into cashoutBean before toSendSms or toCheckSms is
 * called. Results come back through the SmsView callbacks, which update the resend label, dismiss
 * the progress dialog, show error dialogs or pass the PAY_END step to the hosting BPayActivityV2.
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
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.getSplanString
import com.briledex.ecentm.consumer.utils.StringUtils

@SuppressLint("MissingSuperCall")
class Tohm1AgainFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.SmsView {
    /**
     * Null until setPresenter runs. Every use is a safe call, so with no presenter the clicks
     * still validate input but nothing reaches cashoutBean or the SMS calls.
     */
    private var presenter: PayContract.Presenter? = null
    /**
     * Value shown on the resend label: -1 before countDown first runs, then 90 minus the timer's
     * elapsed total.
     */
    private var countTime = -1
    override fun setPresenter(bean: PayContract.Presenter?) {
        presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Card name, card number and phone are read from the presenter here, so the presenter must
        // be set before the view is created for the prompt to appear.
        setCardName(presenter?.bankCard?.bankName, presenter?.bankCard?.cardNo, presenter?.checkBack?.mobile)
        // The blue_card_first block gets its natural height only for a first-time card. Otherwise
        // its height is forced to 0, matching checkFormat, which skips those fields. The cast
        // assumes the block's layout params are RelativeLayout params.
        if (presenter?.checkBack?.isFirst == true) {
            requireView().findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams = requireView().findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams.apply {
                (this as RelativeLayout.LayoutParams).height = RelativeLayout.LayoutParams.WRAP_CONTENT
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams = requireView().findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams.apply {
                (this as RelativeLayout.LayoutParams).height = 0
            }
        }
        // Each button is wired through bindClick with the value 2L and this fragment as arguments.
        requireView().findViewById<TextView>(R.id.to_get_sms).bindClick({ toGet() }, 2L, this)

        requireView().findViewById<TextView>(R.id.to_pay).bindClick({ toPay() }, 2L, this)
        requireView().findViewById<TextView>(R.id.back_main).bindClick({ cancelPay() }, 2L, this)


    }

    private fun cancelPay() {
        (activity as? BPayActivityV2)?.cancelPay()
    }

    /**
     * Runs the first-card checks, then a paritySize check with bounds 4 and 4 on the SMS code.
     * Only if both pass is the progress dialog shown and the code stored before toCheckSms. The
     * dialog is dismissed later in checkSmsSuccess or checkSmsError.
     */
    private fun toPay() {
        if (checkFormat()) {
            val code = requireView().findViewById<EditText>(R.id.to_edit_gold).text.toString()
            if (((code).paritySize(
                            activity, 4, 4, getString(R.string.error_sms_input)
                    ))
            ) {
                showProgressDialog("\u6b63\u5728\u5904\u7406\uff0c\u8bf7\u7a0d\u540e\u2026\u2026")
                presenter?.cashoutBean?.code = code
                presenter?.toCheckSms(this)
            }
        }
    }

    /**
     * Returns true at once when checkBack.isFirst is not true. Otherwise it checks, in order: CVN2
     * with parityEmpty then paritySize(3, 3), expiry with paritySize(4, 4), and password with
     * paritySize(6, 6). It stops at the first failure, logs an error and returns false.
     */
    private fun checkFormat(): Boolean {
        if (presenter?.checkBack?.isFirst == true) {
            val cvn2 = requireView().findViewById<EditText>(R.id.txt_cvn2).text.toString()
            val validate = requireView().findViewById<EditText>(R.id.txt_validate).text.toString()
            val psw = requireView().findViewById<EditText>(R.id.txt_card_pswd).text.toString()
            if (!((cvn2).parityEmpty(
                            activity, getString(R.string.error_cvn2_empty)
                    ))
            ) {
                LoggerPrinter.log(Log.ERROR, null, "\u4fe1\u606f\u6821\u9a8c\u5931\u8d25\u2026\u2026")
                return false
            }
            if (!((cvn2).paritySize(
                            activity, 3, 3, getString(R.string.error_cvn2_input)
                    ))
            ) {
                LoggerPrinter.log(Log.ERROR, null, "\u4fe1\u606f\u6821\u9a8c\u5931\u8d25\u2026\u2026")
                return false
            }
            if (!((validate).parityEmpty(
                            activity, getString(R.string.error_blue_card_time_empty)
                    ))
            ) {
                LoggerPrinter.log(Log.ERROR, null, "\u4fe1\u606f\u6821\u9a8c\u5931\u8d25\u2026\u2026")
                return false
            }
            if (!((validate).paritySize(
                            activity, 4, 4, getString(R.string.error_blue_card_time_input)
                    ))
            ) {
                LoggerPrinter.log(Log.ERROR, null, "\u4fe1\u606f\u6821\u9a8c\u5931\u8d25\u2026\u2026")
                return false
            }
            if (!((psw).parityEmpty(
                            activity, getString(R.string.error_blue_card_psw_empty)
                    ))
            ) {
                LoggerPrinter.log(Log.ERROR, null, "\u4fe1\u606f\u6821\u9a8c\u5931\u8d25\u2026\u2026")
                return false
            }
            if (!((psw).paritySize(
                            activity, 6, 6, getString(R.string.error_blue_card_psw_input)
                    ))
            ) {
                LoggerPrinter.log(Log.ERROR, null, "\u4fe1\u606f\u6821\u9a8c\u5931\u8d25\u2026\u2026")
                return false
            }
            try {
                // The expiry is read as MMYY. A non-numeric part makes toInt throw, and the catch
                // below turns that into a toast and false.
                val month = (validate).substring(0, 2)
                val year = validate.substring(2, 4)
                val month_int = month.toInt()
                val year_int = year.toInt()
                // The month must fall within 1..12 inclusive. Anything else is rejected before the
                // year is looked at.
                if (month_int in 1..12) {
                    // The last two digits of the current year are compared with the entered year.
                    // An expiry year equal to the current one passes from the current month on.
                    val substring = StringUtils.getDataTime("yyyy").substring(2, 4)
                    if (substring.toInt() > year_int || (substring.toInt() == year_int && StringUtils.getDataTime("MM").toInt() > month_int)) {
                        activity?.Terror(getString(R.string.error_blue_card_time_valid))
                        return false
                    }
                } else {
                    activity?.Terror(getString(R.string.error_blue_card_time_valid))
                    return false
                }
                presenter?.cashoutBean?.cvn2 = cvn2
                // Stored in YYMM order: an entry of 0725 yields month 07, year 25 and valiDate
                // 2507.
                presenter?.cashoutBean?.valiDate = year + month
                presenter?.cashoutBean?.cardPassword = psw
            } catch (e: Exception) {
                activity?.Terror("\u8bf7\u586b\u5199\u6b63\u786e\u7684\u53c2\u6570")
                return false
            }
            return true
        }
        return true
    }

    private fun setCardName(bankName: String?, cardCode: String?, phone: String?) {
        // The prompt is built only when bank name, card number and phone are all non-null.
        // Otherwise card_name keeps whatever text the layout gives it.
        if (!((bankName == null) || (cardCode == null) || (phone == null))) {
            val bankTx = bankName.getSplanString(1.25f)
            val businessTx = "\u4fe1\u7528\u5361 \u5c3e\u53f7".getSplanString(.8f)
            val codeTx = cardCode.getSplanString(1.25f)
            val codeTx2 = "\u7684\n\u9884\u7559\u624b\u673a".getSplanString(.8f, "#000000")
            val phoneTx = phone.getSplanString(1.25f)
            val endTx = "\u83b7\u53d6\u9a8c\u8bc1\u7801".getSplanString(.8f, "#000000")
            val cardName = SpannableStringBuilder("\u4f60\u9700\u8981\u7528")
                    .append(bankTx)
                    .append(businessTx)
                    .append(codeTx)
                    .append(codeTx2)
                    .append(phoneTx)
                    .append(endTx)
            requireView().findViewById<TextView>(R.id.card_name).text = cardName
        }
    }

    /**
     * Uses the same checks as toPay, so a first-time card's fields must be valid before a code can
     * be requested. The countdown starts before toSendSms, and smsError resets the label if
     * sending fails.
     */
    private fun toGet() {
        if (checkFormat()) {
            countDown()
            presenter?.toSendSms(this)
        }
    }

    override fun smsSuccess() {
        activity?.Tsuccess(getString(R.string.tip_send_sms_success))
    }

    override fun smsError(s: ErrorRsps?) {
        // Passes the same "timer" tag that countDown registers, together with a block that puts
        // the resend text back on to_get_sms.
        getHandler().removeCallbacksAndMessages("timer") {
            requireView().findViewById<TextView>(R.id.to_get_sms).text = getString(R.string.tip_sms_again)
        }
        showErrorTipDialogBySms(this, childFragmentManager, s)
    }


    /**
     * Acts only when the host is a BPayActivityV2, handing PAY_END and checkBack.code to its
     * addFragments.
     */
    override fun checkSmsSuccess() {
        proDialogDismiss()
        activity?.apply {
            if (this is BPayActivityV2) {
                this.addFragments(BPayActivityV2.PAY_END, presenter?.checkBack?.code)
            }
        }
    }

    override fun checkSmsError(s: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(this, childFragmentManager, s)
    }

    override fun error(s: ErrorRsps?) {
    }

    override fun netError() {
    }


    private fun countDown() {
        // The label shows 90 minus the elapsed total: at a total of 30 it formats 60 into the
        // countdown text, and once the total reaches 90 the value is 0 and the resend text is
        // shown.
        getHandler().timer(90, "timer") { total, _ ->
            countTime = 90 - total.toInt()
            if (countTime <= 0) requireView().findViewById<TextView>(R.id.to_get_sms).text = getString(R.string.tip_sms_again)
            else requireView().findViewById<TextView>(R.id.to_get_sms).text = String.format(getString(R.string.tip_sms_count_down_time), countTime)
        }

    }
}
