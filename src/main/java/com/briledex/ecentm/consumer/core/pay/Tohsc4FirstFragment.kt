/*
 * Runs the step for a card's first use in the payment flow: it shows the card, reads the CVN2 and
 * a four-digit expiry, checks them, and stores them on the presenter's cashoutBean. It then asks
 * the presenter to set up the card. The result comes back through firstAddSuccess, which tells the
 * host activity to move on, or firstAddError, which shows the SMS error dialog. The presenter must
 * be set before onViewCreated, because the card and phone data are read from it there.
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
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.getSplanString
import com.briledex.ecentm.consumer.utils.StringUtils

@SuppressLint("MissingSuperCall")
class Tohsc4FirstFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.FirstUseCardView {

    /**
     * Every use is a safe call, so without a presenter no card text is shown and a valid form
     * submits nothing.
     */
    private var presenter: PayContract.Presenter? = null
    override fun setPresenter(presenter: PayContract.Presenter?) {
        this.presenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_hm2_first, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once. A card or phone set later on the presenter is not shown.
        val bankBean = presenter?.bankCard
        val cardName = bankBean?.bankName
        val cardNum = bankBean?.cardNo
        val mobile = presenter?.checkBack?.mobile

        setCardName(cardName, cardNum, mobile)
        bindClick(this.view!!.findViewById<TextView>(R.id.to_pay), { toPsw() }, intervalNum = 2, keyLifecycle = this)
        bindClick(this.view!!.findViewById<TextView>(R.id.back_main), { cancelPay() }, intervalNum = 2, keyLifecycle = this)

    }

    /**
     * 返回到 确定支付方式的界面
     */
    private fun cancelPay() {
        val activity = activity
        // Hosts other than BPayActivityV2 get no cancel action.
        if (activity is BPayActivityV2) {
            activity.cancelPay()
        }
    }

    /**
     * 去下一步
     */
    private fun toPsw() {
        if (checkFormat()) {
            // Passes this fragment as the callback view, so the outcome arrives in firstAddSuccess
            // or firstAddError.
            presenter?.toFirstInitCard(this)
        }
    }

    override fun firstAddSuccess() {
        val activity = activity
        if (activity is BPayActivityV2) {
            // The code comes from the presenter's checkBack and is null if either of them is
            // missing.
            activity.addFragments(BPayActivityV2.PAY_AGAIN, presenter?.checkBack?.code)
        }
    }

    override fun error(error: ErrorRsps?) {

    }

    override fun firstAddError(error: ErrorRsps?) {
        //短信错误
        showErrorTipDialogBySms(childFragmentManager, error)

    }

    override fun netError() {

    }

    /**
     * 检查信息
     */
    private fun checkFormat(): Boolean {
        // The field with id new_psw is read as the CVN2, and user_psw as the expiry.
        val cvn2 = view!!.findViewById<EditText>(R.id.new_psw).text.toString()

        val time = view!!.findViewById<EditText>(R.id.user_psw).text.toString()

        // The checks run in order and stop at the first that fails. The CVN2 must be exactly 3
        // characters and the expiry exactly 4.
        if (parityEmpty(cvn2, activity, getString(R.string.error_cvn2_empty))
                && paritySize(cvn2, activity, 3, 3, getString(R.string.error_cvn2_input))
                && parityEmpty(time, activity, getString(R.string.error_blue_card_time_empty))
                && paritySize(time, activity, 4, 4, getString(R.string.error_blue_card_time_input))) {

            try {
                // The expiry is typed as MMYY, so "0827" gives month "08" and year "27".
                var year = time.substring(2, 4)
                var month = time.substring(0, 2)


                // Non-digit input makes parseInt throw, which ends in the generic message in the
                // catch block.
                val monthInt = Integer.parseInt(month)
                val yearInt = Integer.parseInt(year)
                if (monthInt < 1 || monthInt > 12) {
                    activity?.let {
                        Terror(it, getString(R.string.error_blue_card_time_valid))
                    }
                    return false
                } else {//检查是否过期

                    // Only two-digit years are compared. In the current year, a card counts as
                    // expired only if the current month is past the typed month, so the current
                    // month still passes.
                    val date = StringUtils.getDataTime("yyyy")
                    var lastDate = date.substring(2, 4)
                    val lastDateInt = Integer.parseInt(lastDate)

                    if (lastDateInt > yearInt || (lastDateInt == yearInt && Integer.parseInt(StringUtils.getDataTime("MM")) > monthInt)) {//当前年份大于输入的年份，已过期
                        activity?.let {
                            Terror(it, getString(R.string.error_blue_card_time_valid))
                        }
                        return false
                    }

                }
                var cashoutBean = presenter?.cashoutBean
                // Values are stored only after every check passes. valiDate is rebuilt as month
                // plus year, which gives back the same MMYY string.
                cashoutBean?.let { it.cvn2 = cvn2 }
                cashoutBean?.let {
                    it.valiDate = month + year
                }

                return true
            } catch (e: Exception) {
                activity?.let {
                    Terror(it, "请填写正确的参数")
                }
                return false
            }

        }
        // Reached only when one of the format checks has failed.
        LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
        return false
    }


    private fun setCardName(cardName: String?, cardNo: String?, phone: String?) {
        // If any value is null, the card_name text is left as it was.
        if (cardName == null || cardNo == null || phone == null) {
            return
        }
        val sb = SpannableStringBuilder("")
        // The bank name and card number are passed 1.25f and the label between them 0.8f.
        val spanCardName = cardName.getSplanString(1.25f)
        val defCreditCard = "信用卡 尾号".getSplanString(0.8f)
        val spanCardNo = cardNo.getSplanString(1.25f)
        sb.append(spanCardName).append(defCreditCard).append(spanCardNo)
        view!!.findViewById<TextView>(R.id.card_name).text = sb
    }

}
