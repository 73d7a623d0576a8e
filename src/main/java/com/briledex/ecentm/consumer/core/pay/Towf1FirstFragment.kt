/*
 * Runs the SMS-confirmed card payment step: it shows the card and reserved phone, checks the CVN2
 * and MMYY expiry typed by the user, then asks the presenter to send or to check an SMS code. The
 * presenter comes in through setPresenter and must be set before onViewCreated, which reads its
 * bankCard and checkBack. Both the send and pay buttons run checkFormat first, and checkFormat
 * writes cvn2 and valiDate into the presenter's cashoutBean; toPay then adds the code. Results
 * return through the SmsView and UnionpayView callbacks, and a checked code moves the hosting
 * BPayActivityV2 to PAY_END.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.annotation.Keep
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
@Keep
class Towf1FirstFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.SmsView {

    /**
     * Set only by setPresenter; every call through it is null-safe, so with no presenter the
     * requests are skipped.
     */
    private var presenter: PayContract.Presenter? = null


    override fun setPresenter(bean: PayContract.Presenter?) {
        this.presenter = bean
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.frag_pay_sms_without_psw, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after inflation because setCardName looks up card_name in the view; if the bank
        // name, card number or mobile is null, the label keeps its layout text.
        val bankCard = this.presenter?.bankCard
        setCardName(
            bankCard?.bankName,
            bankCard?.cardNo,
            presenter?.checkBack?.mobile
        )
        // The height of blue_card_first is switched to WRAP_CONTENT; the view is looked up again
        // and the params are reassigned so the change is set through layoutParams.
        val blueCard =
            this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first)
        val layoutParams: RelativeLayout.LayoutParams =
            blueCard.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val blueCardAfter =
            this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first)
        blueCardAfter.layoutParams = layoutParams

        val to_get_sms = this.view!!.findViewById<TextView>(R.id.to_get_sms)
        to_get_sms.bindClick({ toGet() }, 2, this)
        val to_pay = this.view!!.findViewById<TextView>(R.id.to_pay)
        to_pay.bindClick({ toPay() }, 2, this)
        val back_main = this.view!!.findViewById<TextView>(R.id.back_main)
        back_main.bindClick({ cancelPay() }, 2, this)

    }

    /**
     * Acts only when hosted in BPayActivityV2; otherwise the click does nothing.
     */
    private fun cancelPay() {
        val activity = activity
        if (activity is BPayActivityV2) {
            activity.cancelPay()
        }
    }

    /**
     * Order matters: card fields first (which also stores them in cashoutBean), then a code of
     * exactly 4 characters; only then the progress dialog opens and the code is stored before
     * toCheckSms, whose answer arrives in checkSmsSuccess or checkSmsError, both of which dismiss
     * the dialog.
     */
    private fun toPay() {
        if (checkFormat()) {
            val txtSmsCode: EditText = view!!.findViewById(R.id.to_edit_gold)
            val code = txtSmsCode.text.toString()
            if (paritySize(code, activity, 4, 4, "请输入正确的验证码")) {
                showProgressDialog("正在处理，请稍后……")
                this.presenter?.cashoutBean?.code = code
                presenter?.toCheckSms(this)
            }
        }
    }

    /**
     * Each nested check must return true to go on: CVN2 non-empty and exactly 3 characters, expiry
     * non-empty and exactly 4 characters. Falling out of the chain logs an error and returns
     * false. Only a full pass writes cvn2 and valiDate into cashoutBean, so a failed check leaves
     * earlier values there.
     */
    private fun checkFormat(): Boolean {
        val txtCvn2: EditText = view!!.findViewById(R.id.txt_cvn2)
        val cvn2just = txtCvn2.text.toString()
        val validate: EditText = view!!.findViewById(R.id.txt_validate)
        val strValidate = validate.text.toString()
        if (parityEmpty(cvn2just, activity, getString(R.string.error_cvn2_empty))) {
            if (paritySize(cvn2just, activity, 3, 3, getString(R.string.error_cvn2_input))) {
                if (parityEmpty(strValidate, activity, getString(R.string.error_blue_card_time_empty))) {
                    if (paritySize(
                            strValidate, activity, 4, 4, getString(
                                R.string.error_blue_card_time_input
                            )
                        )
                    ) {
                        try {
                            // The expiry is read as MMYY: "0827" gives month 8 and year 27.
                            val strMonth = strValidate.substring(0, 2)
                            val strYear = strValidate.substring(2, 4)
                            val intMonth = strMonth.toInt()
                            val intYear = strYear.toInt()
                            // The month must be 1 to 12; "1327" fails here before the year is
                            // looked at.
                            if (intMonth < 1 || intMonth > 12) {
                                activity?.let {
                                    it.Terror(
                                        getString(R.string.error_blue_card_time_valid)
                                    )
                                }
                                return false
                            }
                            // The last two digits of the current year are compared with the card
                            // year, and within this year the month too. In 2025, "0824" fails and
                            // "0825" passes from August on.
                            val dataTime = StringUtils.getDataTime("yyyy")
                            val strHYear = dataTime.substring(2, 4)
                            val intHYear = strHYear.toInt()
                            if (intHYear > intYear || (intHYear == intYear && StringUtils.getDataTime("MM").toInt() > intMonth)) {
                                activity?.let {
                                    it.Terror(
                                        getString(R.string.error_blue_card_time_valid)
                                    )
                                }
                                return false
                            }
                            val bean = presenter?.cashoutBean
                            bean?.cvn2 = cvn2just
                            bean?.valiDate = strValidate
                            return true
                        } catch (e: Exception) {
                            // Reached when toInt throws on non-digit input such as "ab27".
                            activity?.let { it.Terror("请填写正确的参数") }
                            return false
                        }
                    }
                }
            }
        }
        LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
        return false
    }

    /**
     * Builds one styled label from six spans: bank name, card number and phone at 1.25 scale,
     * linking text at 0.8, two of those spans with an extra colour argument. Returns before
     * touching the view if any part is null.
     */
    private fun setCardName(bankName: String?, num: String?, tel: String?) {
        if (bankName == null || num == null || tel == null) {
            return
        }
        val builder = SpannableStringBuilder("你需要用")
        val back =
            getSplanString(
                bankName, 1.25f
            )
        val back2 =
            getSplanString(
                "信用卡 尾号",
                0.8f
            )
        val back3 = getSplanString(num, 1.25f)
        val back4 =
            getSplanString(
                "的\n预留手机",
                0.8f,
                "#000000"
            )
        val back5 =
            getSplanString(
                tel,
                1.25f
            )
        val back6 =
            getSplanString(
                "获取验证码",
                0.8f,
                "#000000"
            )
        builder.append(back)
        builder.append(back2)
        builder.append(back3)
        builder.append(back4)
        builder.append(back5)
        builder.append(back6)
        val bank_num = view!!.findViewById<TextView>(R.id.card_name)
        bank_num.text = builder
    }

    /**
     * Stays -1 until countDown first runs; after that holds the seconds left.
     */
    private var countTime: Int = -1
    /**
     * Asking for a code also needs a valid CVN2 and expiry; the countdown starts before the
     * request goes out, so it is already running when smsError is called.
     */
    private fun toGet() {
        if (checkFormat()) {
            countDown()
            presenter?.toSendSms(this)
        }
    }

    override fun smsSuccess() {
        activity?.let { it.Tsuccess("短信发送成功") }
    }

    /**
     * The "timer" tag matches the one countDown passes to handler.timer; the block puts the retry
     * text back on the button before the error dialog is shown.
     */
    override fun smsError(error: ErrorRsps?) {
        /**
         * 取消定时器回调
         */
        handler.removeCallbacksAndMessages("timer") {
            val to_get_sms = view!!.findViewById<TextView>(R.id.to_get_sms)
            to_get_sms.text = getString(R.string.tip_sms_again)
        }
        showErrorTipDialogBySms(this, childFragmentManager, error)

    }

    override fun netError() {
    }

    override fun error(error: ErrorRsps?) {
    }

    /**
     * Closes the progress dialog opened by toPay, then passes checkBack.code to the activity's
     * PAY_END step; outside BPayActivityV2 only the dialog is closed.
     */
    override fun checkSmsSuccess() {
        val activity = activity
        proDialogDismiss()
        if (activity is BPayActivityV2) {
            activity.addFragments(BPayActivityV2.PAY_END, presenter?.checkBack?.code)
        }

    }

    override fun checkSmsError(error: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(this, childFragmentManager, error)
    }

    private fun countDown() {
        // The remaining time is 90 minus timerNow: timerNow 30 shows 60 in the countdown text, and
        // at 90 or above the button shows the retry text instead.
        handler.timer(90L, "timer") { timerNow, tag ->
            countTime = 90 - timerNow.toInt()
            if (countTime <= 0) {
                val to_get_sms = view!!.findViewById<TextView>(R.id.to_get_sms)
                to_get_sms.text = getString(R.string.tip_sms_again)
            } else {
                val to_get_sms =
                    view!!.findViewById<TextView>(R.id.to_get_sms)
                to_get_sms.text =
                    String.format(getString(R.string.tip_sms_count_down_time), countTime)
            }
        }
    }

}
