/*
 * Drives a card-payment step that is confirmed by an SMS code. It shows a prompt built from the
 * presenter's card and phone data, and checks the CVN2 and expiry the user typed. When those pass,
 * it stores them in the presenter's cashoutBean, asks the presenter to send an SMS, and runs a
 * 90-second countdown on the send button. Paying submits the 4-character code through toCheckSms,
 * and the presenter answers through the sms and checkSms callbacks. setPresenter must run before
 * onViewCreated, because the header reads presenter data there.
 */
package com.briledex.ecentm.consumer.core.pay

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
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.getSplanString
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class Tohk1FirstFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.SmsView {
    private var presenter: PayContract.Presenter? = null
    /**
     * One-thread executor behind the countdown; countDown replaces it on every send and onDestroy
     * shuts it down.
     */
    var timer: ScheduledExecutorService? = null
    /**
     * Seconds left on the send button, -1 before any countdown. smsError sets 0, so the next tick
     * shows 0 and the tick after that restores the resend text.
     */
    var countTime = -1

    override fun setPresenter(bean: PayContract.Presenter?) {
        presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_sms_without_psw, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bankCard = presenter?.bankCard
        setCardName(bankCard?.bankName, bankCard?.cardNo, presenter?.checkBack?.mobile)
        // Forces the card block to WRAP_CONTENT height; assigning the params back is what applies
        // the change.
        val layout = getView()!!.findViewById<RelativeLayout>(R.id.blue_card_first)
        val params = layout.layoutParams as RelativeLayout.LayoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        getView()!!.findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams = params
        getView()!!.findViewById<TextView>(R.id.to_get_sms).bindClick({ toGet() }, 2L, this)
        getView()!!.findViewById<TextView>(R.id.to_pay).bindClick({ toPay() }, 2L, this)
        getView()!!.findViewById<TextView>(R.id.back_main).bindClick({ cancelPay() }, 2L, this)

    }

    private fun cancelPay() {
        (activity as? BPayActivityV2)?.cancelPay()
    }

    private fun toPay() {
        // CVN2 and expiry are validated and stored again before the code is checked. The progress
        // dialog shown here is closed by checkSmsSuccess or checkSmsError.
        if (checkFormat()) {
            val code = view!!.findViewById<EditText>(R.id.to_edit_gold).text.toString()
            if (code.paritySize(activity, 4, 4, "请输入正确的验证码")) {
                showProgressDialog("正在处理，请稍后……")
                presenter?.cashoutBean?.code = code
                presenter?.toCheckSms(this@Tohk1FirstFragment)
            }

        }
    }

    //校验页面数据
    private fun checkFormat(): Boolean {
        // Returns true only when all four parity checks pass, the month is 1 to 12 and the card is
        // not expired. For "0728" the month is 7 and the year is 28.
        var isSuccess = false

        val unionpayCVN = view!!.findViewById<EditText>(R.id.txt_cvn2).text.toString()
        val unionpayValiDate = view!!.findViewById<EditText>(R.id.txt_validate).text.toString()

        if (unionpayCVN.parityEmpty(activity, getString(R.string.error_cvn2_empty))
                && unionpayCVN.paritySize(activity, 3, 3, getString(R.string.error_cvn2_input))
                && unionpayValiDate.parityEmpty(activity, getString(R.string.error_blue_card_time_empty))
                && unionpayValiDate.paritySize(activity, 4, 4, getString(R.string.error_blue_card_time_input))) {
            // Non-digit input such as "ab12" makes toInt throw; it is caught, a generic message is
            // shown and the method returns false.
            try {
                val firstTime = unionpayValiDate.substring(0, 2)
                val twoTime = unionpayValiDate.substring(2, 4)
                val intTwoTime = twoTime.toInt() //年份为2位（4位年份的后2位）
                val intFitsDay = firstTime.toInt()
                // A month of 00 or 13 is rejected here before any year comparison.
                if (intFitsDay >= 1 && intFitsDay <= 12) {
                    val yy = StringUtils.getDataTime("yyyy")
                    var temp = yy.substring(2, 4)
                    // The two-digit year is compared with the current year, e.g. "0526" fails once
                    // the current year ends above 26, or in 2026 after May.
                    if (temp.toInt() > intTwoTime || (temp.toInt() == intTwoTime && StringUtils.getDataTime("MM").toInt() > intFitsDay)) {
                        activity?.Terror(getString(R.string.error_blue_card_time_valid))
                        return false
                    }
                    isSuccess = true
                } else {
                    activity?.Terror(getString(R.string.error_blue_card_time_valid))
                    return false
                }
            } catch (e: Exception) {
                activity?.Terror("请填写正确的参数")
                return false
            }
            // Only reached once every check has passed. If presenter or cashoutBean is null,
            // nothing is stored but true is still returned.
            if (isSuccess) {
                val bean = presenter?.cashoutBean
                bean?.cvn2 = unionpayCVN
                bean?.valiDate = unionpayValiDate
                return true
            }
        }
        //信息校验失败
        LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
        return false
    }

    private fun setCardName(bankName: String?, cardNo: String?, phone: String?) {
        // If any value is missing, the card_name text keeps whatever the layout set.
        if (bankName == null || cardNo == null || phone == null)
            return

        // Alternates the card data (bank name, card number, phone) at 1.25 scale with connecting
        // text at 0.8 scale, some of it in black.
        val ctm = SpannableStringBuilder("你需要用")
        val bn = bankName.getSplanString(1.25f)
        val creditCard = "信用卡 尾号".getSplanString(0.8f)
        val tail = cardNo.getSplanString(1.25f)
        val inform = "的\n预留手机".getSplanString(0.8f, "#000000")
        val number = phone.getSplanString(1.25f)
        val getCode = "获取验证码".getSplanString(0.8f, "#000000")
        ctm.append(bn)
        ctm.append(creditCard)
        ctm.append(tail)
        ctm.append(inform)
        ctm.append(number)
        ctm.append(getCode)
        view!!.findViewById<TextView>(R.id.card_name).text = ctm
    }

    private fun toGet() {
        // The countdown starts before the send request, so the button counts down even if sending
        // fails; smsError then cuts it short.
        if (checkFormat()) {
            countDown()
            presenter?.toSendSms(this)
        }
    }

    override fun smsSuccess() {
        activity?.Tsuccess("短信发送成功")
    }

    override fun smsError(s: ErrorRsps?) {
        countTime = 0
        showErrorTipDialogBySms(this, childFragmentManager, s)
    }

    override fun checkSmsSuccess() {
        val a = activity
        proDialogDismiss()
        if (a is BPayActivityV2)
            a.addFragments(BPayActivityV2.PAY_END,presenter?.checkBack?.code)
    }

    override fun checkSmsError(s: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(this, childFragmentManager, s)
    }

    private fun countDown() {


        // Any earlier executor is shut down first so that only one countdown ticks at a time.
        if (timer == null)
            timer = ScheduledThreadPoolExecutor(1)
        else {
            timer?.shutdownNow()
            timer = null
            timer = ScheduledThreadPoolExecutor(1)
        }
        countTime = 90
        // Ticks every second starting immediately. Each tick posts its view update through handler
        // rather than touching views on the executor thread. Values 90 down to 0 are shown over 91
        // ticks, and the 92nd tick shows the resend text and stops the executor.
        timer?.scheduleWithFixedDelay({
            handler.post {
                if (countTime < 0) {
                    view!!.findViewById<TextView>(R.id.to_get_sms).text = getString(R.string.tip_sms_again)
                    timer?.shutdownNow()
                } else {
                    // The countdown template is filled with the remaining seconds before they are
                    // decremented.
                    view!!.findViewById<TextView>(R.id.to_get_sms).text = String.format(getString(R.string.tip_sms_count_down_time), countTime)
                    countTime--
                }
            }

        }, 0L, 1, TimeUnit.SECONDS)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops further scheduled ticks once the fragment is destroyed; a tick already posted
            // to handler is not cancelled here.
            timer?.shutdownNow()
            timer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Neither error nor netError reacts, so these presenter callbacks leave the screen unchanged.
     */
    override fun error(s: ErrorRsps?) {
    }

    override fun netError() {
    }
}
