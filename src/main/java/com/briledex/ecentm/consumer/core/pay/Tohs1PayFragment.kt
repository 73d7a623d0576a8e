/*
 * Takes the six-digit SMS code for a card payment, submits it through the shared presenter and
 * sends the host BPayActivityV2 to a result step. The presenter arrives through setPresenter, and
 * onViewCreated labels the card and hides the get-code button. toPay stores the code in
 * cashoutBean and calls toCheckSms with this fragment as the SmsView. checkSmsSuccess or
 * checkSmsError then close the progress dialog and choose PAY_SUCCESS, PAY_HANDLE or PAY_FAILURE,
 * or show an error dialog.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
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
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.getSplanString

/**
 * 输入短信验证 支付  取消支付
 */
@SuppressLint("MissingSuperCall")
class Tohs1PayFragment : DtBaseFragment(), PayContract.UnionpayView,
    PayContract.SmsView {
    private var presenter: PayContract.Presenter? = null

    override fun setPresenter(bean: PayContract.Presenter?) {
        presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_only_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nameCard = presenter?.bankCard?.bankName
        val endCard = presenter?.bankCard?.cardNo
        val cell = presenter?.checkBack?.mobile
        setCardName(nameCard, endCard, cell)
        // With the get-code button hidden, this screen only submits a code and never requests a
        // new one itself.
        view.findViewById<TextView>(R.id.to_get_sms).visibility = View.GONE

        view.findViewById<TextView>(R.id.to_pay).bindClick({
            toPay()
        }, 2L, this)

        view.findViewById<TextView>(R.id.back_main).bindClick({
            cancelPay()
        }, 2L, this)
    }

    private fun cancelPay() {
        (activity as? BPayActivityV2)?.cancelPay()
    }

    /**
     * Nothing is sent unless the code passes the 6 to 6 length check; the progress dialog opened
     * here is closed only in checkSmsSuccess or checkSmsError.
     */
    private fun toPay() {
        val smsCode = view!!.findViewById<EditText>(R.id.to_edit_gold).text.toString()
        if (paritySize(smsCode, activity, 6, 6, getString(R.string.error_sms_input))) {
            showProgressDialog("正在处理，请稍后……")
            presenter?.cashoutBean?.code = smsCode
            presenter?.toCheckSms(this)
        }
    }

    private fun setCardName(nameCard: String?, endCard: String?, cell: String?) {
        // All three values appear in the sentence built here: bank, card number and reserved
        // mobile, with the fixed phrases passed the colour "#000000".
        if (nameCard == null || endCard == null || cell == null) return
        val cardInfo = SpannableStringBuilder("你需要用")
        cardInfo.append(getSplanString(nameCard, 1.25f))
        cardInfo.append(getSplanString("信用卡 尾号", 0.8f))
        cardInfo.append(getSplanString(endCard, 1.25f))
        cardInfo.append(
            getSplanString(
                "的\n预留手机",
                0.8f, "#000000"
            )
        )
        cardInfo.append(getSplanString(cell, 1.25f))
        cardInfo.append(
            getSplanString(
                "获取验证码",
                0.8f, "#000000"
            )
        )
        view!!.findViewById<TextView>(R.id.card_name).text = cardInfo
    }


    override fun smsSuccess() {
        activity?.let { it.Tsuccess("短信发送成功") }
    }

    override fun smsError(s: ErrorRsps?) {
        showErrorTipDialogBySms(this, childFragmentManager, s)
    }

    override fun checkSmsSuccess() {
        proDialogDismiss()
        toShowSuccess()
    }

    /**
     * The rc field chooses the outcome. "3" keeps this screen and shows an error dialog, and "S"
     * counts as paid. "B", any other value and a null response all go to the failure page.
     */
    override fun checkSmsError(s: ErrorRsps?) {
        proDialogDismiss()
        if (s?.rc == "3") {
            showErrorTipDialogBySms(this, childFragmentManager, s)
        } else if (s?.rc == "S") { // 支付成功
            toShowSuccess()
        } else if (s?.rc == "B") { // 支付失败
            toShowError()
        } else { // 未知错误
            toShowError()
        }
    }

    /**
     * An rc of "P" on presenter.failure leads to PAY_HANDLE instead of PAY_SUCCESS; a null failure
     * shows the success page.
     */
    private fun toShowSuccess() {
        (activity as? BPayActivityV2)?.let {
            if (presenter?.failure?.rc == "P") {
                it.addFragments(BPayActivityV2.PAY_HANDLE) // 结果页面
            } else it.addFragments(BPayActivityV2.PAY_SUCCESS) // 结果页面

        }
    }

    /**
     * Does nothing if the host is not a BPayActivityV2.
     */
    private fun toShowError() {
        (activity as? BPayActivityV2)?.addFragments(BPayActivityV2.PAY_FAILURE)// 结果页面
    }

    override fun error(s: ErrorRsps?) {

    }

    override fun netError() {

    }
}
