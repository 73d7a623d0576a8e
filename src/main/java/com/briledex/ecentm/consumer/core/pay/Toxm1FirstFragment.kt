/*
 * Collects a credit card's CVN2, expiry date and SMS code for a payment, checks them, stores them
 * on the presenter's cashout bean and then hands off to BPayActivityV2. onViewCreated fills in the
 * card prompt and binds three buttons. Sending an SMS checks the card fields, starts a 90-second
 * countdown and asks the presenter to send the code. Paying checks the card fields again, then the
 * code, and moves on to the end step. The countdown state lives in countTime and timer, which this
 * class shares with CountDownTask through CountDownHost.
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
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("MissingSuperCall")
class Toxm1FirstFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.SmsView, CountDownHost {


    /**
     * Stays null until setPresenter is called. Every use goes through ?., so without a presenter
     * the prompt stays unset and no values are stored or sent.
     */
    private var presenter: PayContract.Presenter? = null

    override fun setPresenter(bean: PayContract.Presenter?) {
        presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.frag_pay_sms_without_psw, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val card = presenter?.bankCard
        setCardName(card?.bankName, card?.cardNo, presenter?.checkBack?.mobile)
        // Forces the card block's height to WRAP_CONTENT, whatever the layout file sets. The
        // params are assigned back so the view lays itself out again with the new height.
        val brv = this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first)
        val lp = brv.layoutParams as RelativeLayout.LayoutParams
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams = lp

        this.view!!.findViewById<TextView>(R.id.to_get_sms).bindClick(
                { toGet() }, 2, thisObj = this
        )
        this.view!!.findViewById<TextView>(R.id.to_pay).bindClick(
                { toPay() }, 2, thisObj = this
        )
        this.view!!.findViewById<TextView>(R.id.back_main).bindClick(
                { cancelPay() }, 2, thisObj = this
        )
    }

    private fun cancelPay() {
        // Acts only when the host is BPayActivityV2. Under any other activity the back button does
        // nothing.
        when (activity) {
            is BPayActivityV2 -> {
                (activity as BPayActivityV2).cancelPay()
            }
        }
    }

    /**
     * Card fields are checked first, then the SMS code with both size bounds set to 6. The code is
     * stored, and checkSmsSuccess is called right here, so the progress dialog shown just before
     * is dismissed within the same call.
     */
    private fun toPay() {
        if (checkFormat()) {
            val etGold: EditText = view!!.findViewById<EditText>(R.id.to_edit_gold)
            val code = etGold.text.toString()
            if (paritySize(code, activity, 6, 6, "请输入正确的验证码")) {
                showProgressDialog("正在处理，请稍后……")
                presenter?.cashoutBean?.code = code
                checkSmsSuccess()

            }
        }
    }

    /**
     * Runs the four helper checks in order. If any returns false, control falls through to the log
     * line and false. Only when everything passes are cvn2 and valiDate written. valiDate is
     * reordered from the MMYY input to YYMM, so "0827" is stored as "2708".
     */
    private fun checkFormat(): Boolean {
        val cvn2 = view!!.findViewById<EditText>(R.id.txt_cvn2).text.toString()
        val validate = view!!.findViewById<EditText>(R.id.txt_validate).text.toString()

        if (parityEmpty(cvn2, activity, getString(R.string.error_cvn2_empty))) {
            if (paritySize(cvn2, activity, 3, 3, getString(R.string.error_cvn2_input))) {
                if (parityEmpty(validate, activity, getString(R.string.error_blue_card_time_empty))) {
                    if (paritySize(validate, activity, 4, 4, getString(R.string.error_blue_card_time_input))) {
                        try {
                            // The size check has already required four characters, so both
                            // substrings are in range. Non-digit input such as "ab12" makes
                            // parseInt throw, and the catch below handles it.
                            val month = validate.substring(0, 2)
                            val year = validate.substring(2, 4)
                            val m = Integer.parseInt(month)
                            val y = Integer.parseInt(year)
                            // A month outside 1..12, such as "1327", is rejected with the
                            // expiry-invalid toast.
                            if (m in 1..12) {
                                val dataTime = StringUtils.getDataTime("yyyy")
                                val substring = dataTime.substring(2, 4)
                                // The year is compared against the last two digits of the current
                                // year, and within the current year the month too. In 2025,
                                // "25" <= 27 passes, and "0825" passes only up to August.
                                if (Integer.parseInt(substring) < y || (Integer.parseInt(substring) == y && Integer.parseInt(StringUtils.getDataTime("MM")) <= m)) {
                                    presenter?.cashoutBean?.cvn2 = cvn2
                                    presenter?.cashoutBean?.valiDate = "$year$month"
                                    return true
                                }
                                activity?.Terror(getString(R.string.error_blue_card_time_valid))
                                return false

                            } else {
                                activity?.Terror(getString(R.string.error_blue_card_time_valid))
                                return false
                            }
                        } catch (e: Exception) {
                            // Any exception from parsing or from the date helper ends up in this
                            // generic toast.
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

    /**
     * Builds the prompt from six spans with different relative sizes and colours. If any of the
     * three values is null, the view keeps the text from its layout.
     */
    private fun setCardName(bankName: String?, cardNo: String?, phone: String?) {
        if (bankName != null && cardNo != null && phone != null) {
            val builder = SpannableStringBuilder("你需要用")
            val span1 = getSplanString(bankName, 1.25f)
            val span2 = getSplanString("信用卡 尾号", 0.8f)
            val span3 = getSplanString(cardNo, 1.25f)
            val span4 = getSplanString("的\n预留手机", 0.8f, "#000000")
            val span5 = getSplanString(phone, 1.25f)
            val span6 = getSplanString("获取验证码", 0.8f, "#000000")
            builder.append(span1)
            builder.append(span2)
            builder.append(span3)
            builder.append(span4)
            builder.append(span5)
            builder.append(span6)


            view!!.findViewById<TextView>(R.id.card_name).text = builder

        }

    }

    /**
     * The countdown starts before the SMS request is made, so it runs even when sending fails.
     * smsError then sets countTime to 0.
     */
    private fun toGet() {
        if (checkFormat()) {
            countDown()
            presenter?.toSendSms(this)

        }
    }

    override fun error(error: ErrorRsps?) {

    }

    override fun smsSuccess() {
        activity?.Tsuccess("短信发送成功")
    }

    override fun smsError(error: ErrorRsps?) {
        // Sets the shared countTime to 0, taking it out of the 90-second count that countDown
        // started.
        countTime = 0

        showErrorTipDialogBySms(this, childFragmentManager, error)
    }

    /**
     * Reached both as a presenter callback and directly from toPay. It navigates only when the
     * host is BPayActivityV2, passing checkBack's code, which may be null.
     */
    override fun checkSmsSuccess() {
        val activity = activity
        proDialogDismiss()
        when (activity) {
            is BPayActivityV2 -> {
                activity.addFragments(BPayActivityV2.PAY_END, presenter?.checkBack?.code)
            }
        }
    }

    override fun checkSmsError(error: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(this, childFragmentManager, error)
    }


    override fun netError() {

    }

    /**
     * Is -1 before any countdown has run, is set to 90 by countDown and to 0 by smsError.
     */
    override var countTime = -1

    override var timer: ScheduledExecutorService? = null
    /**
     * Shuts down any existing executor and replaces it, so only one CountDownTask ticks at a time.
     * The task runs at once and then one second after each run finishes.
     */
    private fun countDown() {

        if (null == timer)
            timer = ScheduledThreadPoolExecutor(1)
        else {
            timer?.shutdownNow()
            timer = null
            timer = ScheduledThreadPoolExecutor(1)
        }
        countTime = 90

        timer?.scheduleWithFixedDelay(CountDownTask(this), 0, 1, TimeUnit.SECONDS)
    }

    /**
     * Stops the executor so no countdown task keeps running after the fragment is gone.
     * shutdownNow also interrupts a task that is running.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            timer?.shutdownNow()
            timer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
