/*
 * Runs the SMS step of a card payment. It shows which card and phone the code goes to, optionally
 * collects CVN2, expiry and card password, sends and checks the code through the presenter, and on
 * success asks BPayActivityV2 to add the PAY_END page. Both buttons first pass checkFormat, which
 * also copies the card fields into the presenter's cashoutBean, so sending and paying rely on the
 * same validated values. Sending starts a countdown run by CountDownTask on a single-thread
 * executor, with countTime and timer shared through CountDownHost. The presenter answers through
 * the view callbacks, and only the check callbacks close the progress dialog opened by toPay.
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
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.getSplanString
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("MissingSuperCall")
class Tohk1AgainFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.SmsView, CountDownHost {
   /**
    * Set only through setPresenter. Every use goes through ?. or a null check, so with no
    * presenter the card text is left unset, the first-card section is collapsed and checkFormat
    * passes.
    */
   private var presenter: PayContract.Presenter? = null


    override fun setPresenter(bean: PayContract.Presenter?) {
        this.presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bankCard = this.presenter?.bankCard
        val name = bankCard?.bankName
        val cardNo = bankCard?.cardNo
        val phone = this.presenter?.checkBack?.mobile
        setCardName(name, cardNo, phone)
        val checkBack = this.presenter?.checkBack
        // The CVN2, expiry and password block is shown only for a first-time card; otherwise its
        // height is forced to 0, which matches checkFormat skipping those fields when isFirst is
        // false.
        if (presenter != null && checkBack != null && checkBack.isFirst) {
            val param = this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams as RelativeLayout.LayoutParams
            param.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams = param
        } else {
            val param = this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams as RelativeLayout.LayoutParams
            param.height = 0
            this.view!!.findViewById<RelativeLayout>(R.id.blue_card_first).layoutParams = param
        }
        bindClick(this.view!!.findViewById<TextView>(R.id.to_get_sms), { toGet() }, 2L, this)
        bindClick(this.view!!.findViewById<TextView>(R.id.to_pay), { toPay() }, 2L, this)
        bindClick(this.view!!.findViewById<TextView>(R.id.back_main), { cancelPay() }, 2L, this)
    }

    private fun cancelPay() {
        // Cancelling works only when the host is BPayActivityV2; in any other activity the tap
        // does nothing.
        if (activity is BPayActivityV2) {
            (activity as BPayActivityV2).cancelPay()
        }
    }

    /**
     * The card fields are checked again and copied into cashoutBean before the code, which must be
     * exactly four characters, is stored and sent for checking; the progress dialog stays up until
     * checkSmsSuccess or checkSmsError closes it.
     */
    private fun toPay() {
        if (checkFormat()) {
            val v = view!!.findViewById<EditText>(R.id.to_edit_gold).text.toString()
            if (paritySize(v, activity, 4, 4, getString(R.string.error_sms_input))) {
                showProgressDialog("正在处理，请稍后……")
                this.presenter?.cashoutBean?.code = v
                presenter?.toCheckSms(this)
            }
        }
    }

    /**
     * Returns true without checking anything when there is no presenter or the card is not a
     * first-time one. Otherwise the fields are checked in turn (CVN2 of 3 characters, expiry of 4,
     * password of 6), and the first failure returns false; the values are written to cashoutBean
     * only after every check passes.
     */
    private fun checkFormat(): Boolean {
        if (this.presenter != null) {
            if (this.presenter!!.checkBack != null && this.presenter!!.checkBack!!.isFirst) {
                val cvn2 = view!!.findViewById<EditText>(R.id.txt_cvn2).text.toString()
                val date = view!!.findViewById<EditText>(R.id.txt_validate).text.toString()
                val pwd = view!!.findViewById<EditText>(R.id.txt_card_pswd).text.toString()
                if (parityEmpty(cvn2, activity, getString(R.string.error_cvn2_empty)) && paritySize(cvn2, activity, 3, 3, getString(R.string.error_cvn2_input))) {
                    if (parityEmpty(date, activity, getString(R.string.error_blue_card_time_empty))) {
                        if (paritySize(date, activity, 4, 4, getString(R.string.error_blue_card_time_input))) {
                            if (parityEmpty(pwd, activity, getString(R.string.error_blue_card_psw_empty))
                                    && paritySize(pwd, activity, 6, 6, getString(R.string.error_blue_card_psw_input))) {
                                try {
                                    // Example: "0627" gives m "06" and y "27", so month 6 and year
                                    // 27; a non-digit entry such as "ab27" throws in parseInt and
                                    // ends in the catch below with a generic error.
                                    val m = date.substring(0, 2)
                                    val y = date.substring(2, 4)
                                    val month = Integer.parseInt(m)
                                    val year = Integer.parseInt(y)
                                    // A month of 00 or 13 gets the same expiry error as a past
                                    // date.
                                    if (month in 1..12) {
                                        val curTime = StringUtils.getDataTime("yyyy")
                                        // The last two digits of the year are compared: in 2025,
                                        // 24 is rejected and 25 passes from the current month on.
                                        val curY = curTime.substring(2, 4)
                                        if (Integer.parseInt(curY) > year || (Integer.parseInt(curY) == year && Integer.parseInt(StringUtils.getDataTime("MM")) > month)) {
                                            activity?.let { Terror(it, getString(R.string.error_blue_card_time_valid)) }
                                            return false
                                        }
                                        val bean = this.presenter?.cashoutBean
                                        bean?.cvn2 = cvn2
                                        // expiry is entered as MMYY and stored as YYMM
                                        bean?.valiDate = y + m
                                        bean?.cardPassword = pwd
                                        return true
                                    } else {
                                        activity?.let { Terror(it, getString(R.string.error_blue_card_time_valid)) }
                                        return false
                                    }
                                } catch (e: Exception) {
                                    activity?.let { Terror(it, "请填写正确的参数") }
                                    return false
                                }
                            } else {
                                LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
                                return false
                            }
                        } else {
                            LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
                            return false
                        }
                    } else {
                        LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
                        return false
                    }
                } else {
                    LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
                    return false
                }
            }
        }
        return true
    }

    /**
     * The sentence is built only when name, card number and phone are all known. The values are
     * scaled to 1.25 and the joining text to 0.8; the last two joining pieces are also set to
     * black.
     */
    private fun setCardName(name: String?, cardNo: String?, phone: String?) {
        if (name != null && cardNo != null && phone != null) {
            val text = SpannableStringBuilder("你需要用")
            val textName = getSplanString(name, 1.25f)

            val textCredit = getSplanString("信用卡 尾号", 0.8F)
            val textCardNo = getSplanString(cardNo, 1.25F)
            val textLeft = getSplanString("的\n预留手机", 0.8f, "#000000")
            val textPhone = getSplanString(phone, 1.25f)

            val textRight = getSplanString("获取验证码", 0.8f, "#000000")
            text.append(textName).append(textCredit).append(textCardNo).append(textLeft).append(textPhone).append(textRight)
            val textView: TextView = view!!.findViewById(R.id.card_name)
            textView.text = text
        }
    }

    /**
     * A code can be requested only after the card fields pass. The countdown starts at once,
     * before the presenter reports whether the SMS was sent.
     */
    private fun toGet() {
        if (checkFormat()) {
            countDown()
            presenter?.toSendSms(this)
        }
    }

    override fun smsSuccess() {
        activity?.let { Tsuccess(it, getString(R.string.tip_send_sms_success)) }
    }

    /**
     * Setting countTime to 0 lets the next tick show 0 and the tick after it restore the resend
     * text and stop the timer, rather than counting on from where it was.
     */
    override fun smsError(s: ErrorRsps?) {
        countTime = 0
        showErrorTipDialogBySms(this, childFragmentManager, s)
    }

    /**
     * The PAY_END page is added with checkBack's code, and only when the host is BPayActivityV2.
     */
    override fun checkSmsSuccess() {
        val activity = activity
        proDialogDismiss()
        if (activity is BPayActivityV2) {
            activity.addFragments(BPayActivityV2.PAY_END, presenter?.checkBack?.code)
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

    override var timer: ScheduledExecutorService? = null
    /**
     * -1 means no countdown is running. CountDownTask reads and decrements this value inside the
     * block it posts to the fragment's handler.
     */
    override var countTime = -1


    /**
     * Any running executor is shut down before a new one starts, so a repeated tap restarts the
     * count at 90 instead of leaving two tasks that each decrement countTime. The first tick runs
     * at once and shows 90, later ticks come one second apart down to 0, and the 92nd tick sees
     * -1, restores the text and stops the executor, so the count lasts about 91 seconds.
     */
    private fun countDown() {
        if (timer == null) {
            timer = ScheduledThreadPoolExecutor(1)
        } else {
            timer?.shutdownNow()
            timer = null
            timer = ScheduledThreadPoolExecutor(1)
        }
        countTime = 90
        timer?.scheduleWithFixedDelay(CountDownTask(this@Tohk1AgainFragment), 0, 1, TimeUnit.SECONDS)
    }

    /**
     * Shutting the executor down stops further ticks from being posted to the handler once the
     * fragment is destroyed.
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
