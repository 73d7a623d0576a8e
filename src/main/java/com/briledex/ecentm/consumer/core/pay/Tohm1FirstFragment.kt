/*
 * Collects card details (a three-digit CVN2, a four-digit MMYY expiry and a six-digit password),
 * requests an SMS code and submits it through the presenter. On view creation the header is built
 * from the presenter's bank card and check result. The send button validates the card fields,
 * starts a countdown and calls toSendSms. The pay button validates the card fields and a
 * four-character code, shows a progress dialog and calls toCheckSms. The presenter reports back
 * through the sms and checkSms callbacks, and countTime and timer are shared by the countdown and
 * smsError.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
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
import kotlinx.android.synthetic.main.frag_pay_sms.*
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("MissingSuperCall")
class Tohm1FirstFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.SmsView {

    /**
     * Seconds left on the send button, -1 before any countdown. countDown sets it to 90 and each
     * tick lowers it by one. smsError sets it to 0, so the next tick shows 0 and the tick after
     * that ends the countdown.
     */
    var countTime = -1
    /**
     * Single-thread executor for the countdown. It is replaced on every countDown call and shut
     * down in onDestroy.
     */
    var timer: ScheduledExecutorService? = null
    private var presenter: PayContract.Presenter? = null
    /**
     * Should be called before onViewCreated. Every presenter use is a safe call, so a null
     * presenter leaves the header empty and makes the send and check requests do nothing.
     */
    override fun setPresenter(bean: PayContract.Presenter?) {
        presenter = bean
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_pay_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bankCard = presenter?.bankCard
        setCardName(
            bankCard?.bankName,
            bankCard?.cardNo,
            presenter?.checkBack?.mobile
        )

        // The cast requires blue_card_first to sit in a RelativeLayout; any other parent throws
        // ClassCastException here.
        val param = blue_card_first.layoutParams as RelativeLayout.LayoutParams
        // The card block sizes to its content.
        param.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        blue_card_first.layoutParams = param
        to_get_sms.bindClick({
            toGet()
        }, 2L, this)
        to_pay.bindClick({
            toPay()
        }, 2L, this)

        back_main.bindClick({
            cancelPay()
        }, 2L, this)


    }


    /**
     * Only a BPayActivityV2 host is told to cancel; under any other host the back button has no
     * effect.
     */
    private fun cancelPay() {
        if(activity is BPayActivityV2) {
            (activity as BPayActivityV2).cancelPay()
        }
    }

    /**
     * The card fields are validated and written into cashoutBean before the code is checked. The
     * progress dialog shown here is dismissed in checkSmsSuccess or checkSmsError.
     */
    private fun toPay() {
        if (checkFormat()) {
            val code = to_edit_gold.text.toString()
            if (paritySize(code, activity, 4, 4, "请输入正确的验证码")) {
                showProgressDialog("正在处理，请稍后……")
                presenter?.cashoutBean?.code = code
                presenter?.toCheckSms(this)
            }
        }


    }

    /**
     * Checks run in order: CVN2, then expiry, then password. Each field must be non-empty and of
     * exact length, and the first failure shows its own message and returns false. On success, the
     * fields are stored in cashoutBean as a side effect.
     */
    private fun checkFormat(): Boolean {
        val cvn2 = txt_cvn2.text.toString()

        val time = txt_validate.text.toString()

        val pswd = txt_card_pswd.text.toString()

        if (!parityEmpty(
                cvn2,
                activity,
                getString(R.string.error_cvn2_empty)
            ) || !paritySize(cvn2, activity, 3, 3, getString(R.string.error_cvn2_input))
        ) {
            LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
            return false
        }
        if (!parityEmpty(
                time,
                activity,
                getString(R.string.error_blue_card_time_empty)
            ) || !paritySize(
                time,
                activity,
                4,
                4,
                getString(R.string.error_blue_card_time_input)
            )
        ) {
            LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
            return false
        }
        if (!parityEmpty(
                pswd,
                activity,
                getString(R.string.error_blue_card_psw_empty)
            ) || !paritySize(
                pswd,
                activity,
                6,
                6,
                getString(R.string.error_blue_card_psw_input)
            )
        ) {
            LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
            return false
        }
        try {
            // The expiry already passed the four-character check, so these substrings cannot go
            // out of range. For example, "0725" gives month "07" and year "25". Non-digit input
            // makes toInt throw, which lands in the catch below.
            val month = time.substring(0, 2)
            val year = time.substring(2, 4)

            val cMonth = month.toInt()
            val cYear = year.toInt()

            // Only the month range is checked here; the month is compared with the current month
            // below, within the current year.
            if (!(cMonth in 1..12)) {
                activity?.Terror(getString(R.string.error_blue_card_time_valid))
                return false
            }

            // The last two digits of the current year are compared. For example, "2025" gives 25,
            // so a card year of 24 is rejected and 25 passes from the current month on.
            val times = StringUtils.getDataTime("yyyy").substring(2, 4).toInt()
            if (times > cYear || (times == cYear && StringUtils.getDataTime("MM").toInt() > cMonth)) {
                activity?.Terror(getString(R.string.error_blue_card_time_valid))
                return false
            }

            //正确的参数
            val bean = presenter?.cashoutBean
            bean?.cvn2 = cvn2
            // The expiry is stored year first, so "0725" becomes "2507".
            bean?.valiDate = year + month
            bean?.cardPassword = pswd


        } catch (e: Exception) {
            // Any parsing failure gives one generic message and blocks the request.
            activity?.Terror("请填写正确的参数")
            return false
        }


        return true

    }

    /**
     * If any of the three values is null, the header text is left unchanged. The bank name, card
     * number and phone are drawn at 1.25 scale, and the linking text at 0.8.
     */
    private fun setCardName(bankName: String?, cardNo: String?, phone: String?) {
        if (bankName == null || cardNo == null || phone == null)
            return
        val builder = SpannableStringBuilder("你需要用")
                .append(getSplanString(bankName, 1.25f))
                .append(getSplanString("信用卡 尾号", 0.8f))
                .append(getSplanString(cardNo, 1.25f))
                .append(getSplanString("的\n预留手机", 0.8f, "#000000"))
                .append(getSplanString(phone, 1.25f))
                .append(getSplanString("获取验证码", 0.8f, "#000000"))
        card_name.text = builder
    }

    /**
     * The same card validation gates the SMS request. The countdown starts before the request goes
     * out, so it runs even when sending fails, until smsError cuts it short.
     */
    private fun toGet() {
        if (checkFormat()) {
            //短信发送
            countDown()
            presenter?.toSendSms(this)
        }


    }

    override fun smsSuccess() {
        activity?.Tsuccess("短信发送成功")

    }

    override fun smsError(ret: ErrorRsps?) {
        countTime = 0
        //发送短信失败
        showErrorTipDialogBySms(this, childFragmentManager, ret)
    }

    /**
     * Navigation to PAY_END, carrying checkBack's code, happens only under a BPayActivityV2 host.
     */
    override fun checkSmsSuccess() {
        val hostActivity = activity
        proDialogDismiss()
        if (hostActivity is BPayActivityV2) {
            hostActivity.addFragments(
                BPayActivityV2.PAY_END,
                presenter?.checkBack?.code
            )
        }
    }

    override fun checkSmsError(ret: ErrorRsps?) {
        proDialogDismiss()

        showErrorTipDialogBySms(this, childFragmentManager, ret)
    }

    /**
     * Any running timer is shut down and replaced, so a repeated tap restarts the count from 90
     * instead of running two countdowns at once.
     */
    private fun countDown() {
        if (timer == null)
            timer = ScheduledThreadPoolExecutor(1)
        else {
            timer?.shutdownNow()
            timer = null
            timer = ScheduledThreadPoolExecutor(1)
        }
        countTime = 90
        // The first tick runs with no delay, and each tick posts the text update and the decrement
        // through handler. Starting from 90, the ticks show 90 down to 0, and the 92nd tick shows
        // the retry text.
        timer?.scheduleWithFixedDelay({
            handler.post {
                if (countTime < 0) {
                    to_get_sms.text = getString(R.string.tip_sms_again)
                    // Shutting the executor down from inside its own task stops any further ticks.
                    timer?.shutdownNow()
                } else {

                    to_get_sms.text =
                        String.format(
                            getString(R.string.tip_sms_count_down_time),
                            countTime
                        )
                    countTime--
                }
            }
        }, 0, 1, TimeUnit.SECONDS)
    }


    /**
     * Stops the countdown so that no tick touches the views after the fragment is destroyed.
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

    override fun error(ret: ErrorRsps?) {
    }

    override fun netError() {
    }
}
