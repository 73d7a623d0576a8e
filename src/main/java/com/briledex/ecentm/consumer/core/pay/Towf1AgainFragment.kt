/*
 * Drives the SMS-confirmed bank card payment step. It shows which card and reserved mobile number
 * the code goes to, can also collect CVN2, expiry and card password, and passes these with the SMS
 * code to the presenter. The presenter, set through setPresenter, holds the bank card, the check
 * result and the cashout bean that this screen fills in. Sending an SMS and paying both run the
 * same format check first, and sending also starts a 90-step countdown that blocks repeat sends.
 * Presenter callbacks show tips, reset the countdown when a send fails, or ask the hosting
 * BPayActivityV2 to move to the PAY_END page.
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

/**
 * 绑卡支付2
 */
@SuppressLint("MissingSuperCall")
class Towf1AgainFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.SmsView {
    /**
     * Only setPresenter assigns this, and every use is a safe call. With no presenter, the card
     * label is never set and the send and check requests are skipped without notice.
     */
    private var presenter: PayContract.Presenter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bankCard = presenter?.bankCard
        // The label uses the presenter's bank card and the mobile number from the check result. If
        // any of the three values is null, the label keeps its inflated text.
        setCardName(bankCard?.bankName, bankCard?.cardNo, presenter?.checkBack?.mobile)
        // The card-detail block is shown only when the check result marks a first payment. A
        // height of WRAP_CONTENT reveals it and a height of 0 hides it while it stays in the
        // layout. checkFormat reads those fields only in the same case.
        if (presenter?.checkBack?.isFirst == true) {
            this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first).let {
                val layoutParams = it.layoutParams as RelativeLayout.LayoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams = layoutParams
            }
        } else {
            this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first).let {
                val layoutParams = it.layoutParams as RelativeLayout.LayoutParams
                layoutParams.height = 0
                this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams = layoutParams
            }
        }
        // 点击发送验证码
        this.view!!.findViewById<TextView>(R.id.to_get_sms).bindClick({ toGet() }, 2, this)

        this.view!!.findViewById<TextView>(R.id.to_pay).bindClick({ toPay() }, 2, this)

        this.view!!.findViewById<TextView>(R.id.back_main).bindClick({ cancelPay() }, 2, this)
    }

    /**
     * 取消支付
     */
    private fun cancelPay() {
        val activity = activity

        // Cancelling acts only when the host is a BPayActivityV2. Under any other activity the
        // click does nothing.
        if (activity is BPayActivityV2) {
            activity.cancelPay()
        }
    }

    /**
     * 再次确认支付
     */
    private fun toPay() {
        if (checkFormat()) {
            val code = view!!.findViewById<EditText>(R.id.to_edit_gold).text.toString()
            // The SMS code must be exactly 4 characters. checkFormat has already stored any card
            // details in the bean, so the code is added to a bean that already holds them.
            if (paritySize(code, activity, 4, 4, getString(R.string.error_sms_input))) {
                showProgressDialog("正在处理，请稍后……")

                presenter?.cashoutBean?.code = code
                // The progress dialog opened above is closed in either checkSmsSuccess or
                // checkSmsError.
                presenter?.toCheckSms(this)
            }
        }
    }

    /**
     * 校验数据格式 发送验证码时
     */
    private fun checkFormat(): Boolean {
        // Returns true at once for payments that are not first, because no card details are asked
        // for then.
        if (presenter?.checkBack?.isFirst == true) {
            val cvn2 = view!!.findViewById<EditText>(R.id.txt_cvn2).text.toString()

            val validate = view!!.findViewById<EditText>(R.id.txt_validate).text.toString()

            val pswd = view!!.findViewById<EditText>(R.id.txt_card_pswd).text.toString()

            // The checks nest in this order: CVN2 (3 characters), expiry (4 characters), password
            // (6 characters). The first check that fails ends the chain, and the method falls
            // through to the log and the false at the end.
            if (parityEmpty(cvn2, activity, getString(R.string.error_cvn2_empty)) && paritySize(cvn2, activity, 3, 3, getString(R.string.error_cvn2_input))) {

                if (parityEmpty(validate, activity, getString(R.string.error_blue_card_time_empty)) &&
                    paritySize(validate, activity, 4, 4, getString(R.string.error_blue_card_time_input))) {

                    if (parityEmpty(pswd, activity, getString(R.string.error_blue_card_psw_empty)) &&
                        paritySize(pswd, activity, 6, 6, getString(R.string.error_blue_card_psw_input))) {

                        // A non-numeric expiry such as "ab27" makes parseInt throw. The catch
                        // turns that into a general error toast.
                        try {
                            val month = validate.substring(0, 2)
                            // The expiry is typed as MMYY, so "0927" gives month "09" and year
                            // "27".
                            val year = validate.substring(2, 4)

                            val intMonth = Integer.parseInt(month)
                            val intYear = Integer.parseInt(year)

                            // The first two digits are the month and must fall in 1..12; the year
                            // is checked only after this.
                            if (intMonth in 1..12) {

                                val dataTime = StringUtils.getDataTime("yyyy")

                                // Keeps the last two digits of the four-digit current year, so
                                // "2025" becomes "25", to match the card's two-digit year.
                                val time = dataTime.substring(2, 4)

                                // The two-digit years are compared, and within this year the
                                // month too. With a current year of 25, a card year of 24 is
                                // rejected and 25 is accepted from the current month on.
                                if (Integer.parseInt(time) > intYear || (Integer.parseInt(time) == intYear && Integer.parseInt(StringUtils.getDataTime("MM")) > intMonth)) {
                                    // 年份小于当前年份
                                    activity?.run {
                                        Terror(this, getString(R.string.error_blue_card_time_valid))
                                    }
                                    return false
                                }
                                presenter?.cashoutBean?.run {
                                    this.cvn2 = cvn2
                                    // The expiry is stored in YYMM order, the reverse of how it
                                    // was typed, so input "0927" is saved as "2709".
                                    this.valiDate = year + month
                                    this.cardPassword = pswd
                                }
                                return true
                            } else {
                                activity?.run {
                                    Terror(this, getString(R.string.error_blue_card_time_valid))
                                }
                                return false
                            }
                        } catch (e: Exception) {
                            activity?.run {
                                Terror(this, "请填写正确的参数")
                            }
                            return false
                        }
                    }
                }
            }
            // Reached when any of the empty or length checks above fails.
            LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
            return false
        } else {
            return true
        }
    }


    /**
     * 设置银行卡信息
     */
    private fun setCardName(cardName: String?, cardnum: String?, phone: String?) {
        if (cardName == null) return
        if (cardnum == null) return
        if (phone == null) return
        // Builds one styled sentence. The bank name, card number and phone are each passed 1.25f,
        // and the linking text is passed 0.8f, with two of those pieces also given "#000000". The
        // "\n" puts the phone number on a second line.
        val builder = SpannableStringBuilder("你需要用")
        val bankName = cardName.getSplanString( 1.25f)
        val finishCard = "信用卡 尾号".getSplanString( 0.8f)
        val finish = cardnum.getSplanString( 1.25f)
        val phoneS = "的\n预留手机".getSplanString( 0.8f, "#000000")
        val ph = phone.getSplanString( 1.25f)
        val need = "获取验证码".getSplanString( 0.8f, "#000000")

        builder.append(bankName)
        builder.append(finishCard)
        builder.append(finish)
        builder.append(phoneS)
        builder.append(ph)
        builder.append(need)
        view!!.findViewById<TextView>(R.id.card_name).text = builder
    }

    /**
     * 发送验证码
     */
    private fun toGet() {
        // A positive countTime means a countdown is running. Repeat taps are ignored until it
        // reaches 0 or smsError resets it to -1.
        if (countTime > 0) return
        if (checkFormat()) {
            //校验成功,发送交易接口
            countDown()
            // The countdown starts before the request, so the button is locked while the send is
            // in flight. smsError undoes this if the send fails.
            presenter?.toSendSms(this)
        }
    }

    /**
     * 发送成功
     */
    override fun smsSuccess() {
        activity?.run {
            Tsuccess(this, getString(R.string.tip_send_sms_success))
        }
    }

    /**
     * 发送验证码失败
     * @param s 服务器返回错误
     */
    override fun smsError(s: ErrorRsps?) {
        // Setting -1 lets toGet accept taps again right after a failed send.
        countTime = -1
        // Clears the handler work tagged "timer", the same tag countDown uses, and the block puts
        // the retry text back on the button.
        getHandler().removeCallbacksAndMessages("timer") {
            view!!.findViewById<TextView>(R.id.to_get_sms).text = getString(R.string.tip_sms_again)
        }

        showErrorTipDialogBySms(this,childFragmentManager,s)
    }

    /**
     * 验证成功
     */
    override fun checkSmsSuccess() {
        val activity = activity
        proDialogDismiss()
        // Moves to the PAY_END page with the check result's code only when the host is a
        // BPayActivityV2. The progress dialog is closed in every case.
        if (activity is BPayActivityV2) {
            activity.addFragments(BPayActivityV2.PAY_END, presenter?.checkBack?.code)
        }
    }

    override fun checkSmsError(s: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(this,childFragmentManager,s)
    }

    /**
     * -1 means no countdown has started or the last one was cancelled. A value from 1 to 90 means
     * a countdown is running.
     */
    private var countTime = -1

    /**
     * 倒计时
     */
    private fun countDown() {
        countTime = 90
        // Each tick works out the remaining count from the elapsed value; for example, elapsed 30
        // leaves 60, which fills the countdown text. At 0 or below, the button shows the retry
        // text and toGet accepts taps again.
        getHandler().timer(90, "timer") { elapsed, _ ->
            countTime = 90 - elapsed.toInt()
            countTime.also {
                if (it <= 0) view!!.findViewById<TextView>(R.id.to_get_sms).text = getString(R.string.tip_sms_again)
                else view!!.findViewById<TextView>(R.id.to_get_sms).text = String.format(getString(R.string.tip_sms_count_down_time), it)
            }
        }
    }

    /**
     * General and network errors from the presenter change nothing on this screen. Only the SMS
     * callbacks update it.
     */
    override fun error(s: ErrorRsps?) {
    }

    override fun netError() {
    }

    /**
     * Must be called before onViewCreated, or the card label and the first-payment layout will not
     * reflect the presenter's data.
     */
    override fun setPresenter(bean: PayContract.Presenter?) {
        presenter = bean
    }
}
