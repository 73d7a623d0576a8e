/*
 * Collects the CVN2 and expiry date the first time a credit card is used, then passes them to the
 * shared presenter. The presenter is set through setPresenter before the view is built.
 * onViewCreated reads bankCard and checkBack from it to label the card. The pay button runs
 * checkFormat, which writes the values into presenter.cashoutBean, and then calls toFirstInitCard
 * with this fragment as the callback view. firstAddSuccess moves the host BPayActivityV2 on to its
 * PAY_AGAIN step, and firstAddError shows an error dialog.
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
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.getSplanString
import java.util.Calendar

/**
 * 首次使用信用卡：填写CVN2和有效期
 */
@SuppressLint("MissingSuperCall")
class Tohs1FirstFragment : DtBaseFragment(), PayContract.UnionpayView,
    PayContract.FirstUseCardView {
    /**
     * Stays null until setPresenter is called; while null, the card label is left empty and the
     * pay button sends nothing.
     */
    private var presenter: PayContract.Presenter? = null

    override fun setPresenter(bean: PayContract.Presenter?) {
        presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_hm2_first, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nameCard = presenter?.bankCard?.bankName
        val endCard = presenter?.bankCard?.cardNo
        val cell = presenter?.checkBack?.mobile
        setCardName(nameCard, endCard, cell)
        view.findViewById<TextView>(R.id.to_pay).bindClick({ toPsw() }, 2L, this)
        // Both buttons act only through the host activity or the presenter; cancelling does
        // nothing if the host is not a BPayActivityV2.
        view.findViewById<TextView>(R.id.back_main).bindClick({ cancelPay() }, 2L, this)
    }

    private fun cancelPay() {
        (activity as? BPayActivityV2)?.cancelPay()
    }

    /**
     * Validation must come first, because it fills cashoutBean with cvn2 and valiDate before the
     * presenter sends the first-use request.
     */
    private fun toPsw() {
        if (checkFormat()) {
            presenter?.toFirstInitCard(this)
        }
    }


    override fun firstAddSuccess() {
        (activity as? BPayActivityV2)?.let {
            // The code from checkBack goes on to the next step, and it is null if the presenter or
            // checkBack is missing.
            it.addFragments(BPayActivityV2.PAY_AGAIN, presenter?.checkBack?.code)
        }
    }

    override fun firstAddError(s: ErrorRsps?) {
        showErrorTipDialogBySms(this, childFragmentManager, s)
    }

    override fun error(s: ErrorRsps?) {

    }

    override fun netError() {

    }

    /**
     * Returns true only when both fields pass the library checks, the month is 01 to 12 and the
     * expiry is not before the current month. Every failure path returns false, after a Terror
     * toast or a log line.
     */
    private fun checkFormat(): Boolean {
//        校验
        val cvn2 = view!!.findViewById<EditText>(R.id.new_psw).text.toString()
        val validDate = view!!.findViewById<EditText>(R.id.user_psw).text.toString()

        // The checks short-circuit in order, so only the first failing field's message appears;
        // the min and max lengths given are 3 and 3 for CVN2 and 4 and 4 for the date.
        if (parityEmpty(cvn2, activity, getString(R.string.error_cvn2_empty)) && paritySize(
                cvn2,
                activity,
                3, 3,
                getString(R.string.error_cvn2_input)
            )
            && parityEmpty(validDate, activity, getString(R.string.error_blue_card_time_empty))
            && paritySize(
                validDate,
                activity,
                4, 4,
                getString(R.string.error_blue_card_time_input)
            )
        ) {
            // Non-digit input such as "ab27" makes toInt throw, and the catch turns that into a
            // generic toast and false.
            try {
                // 有效期格式为 MMYY
                val validYear = validDate.substring(2, 4)
                // Example: "0827" gives validMonth "08" (8) and validYear "27" (27).
                val validMonth = validDate.substring(0, 2)
                val month = validMonth.toInt()
                val year = validYear.toInt()
                // Only months 01 to 12 pass this range check.
                if (month < 1 || month > 12) {
                    activity?.let {
                        it.Terror(getString(R.string.error_blue_card_time_valid))
                    }
                    return false
                } else {
                    // Only the two-digit years are compared. With a current year of 2025 ("25"),
                    // an expiry year of "24" is rejected and "25" is accepted. Within the current
                    // year, a month before the current month is rejected.
                    val currentDataTime = StringUtils.getDataTime("yyyy")
                    // Characters 2 and 3 of the yyyy string are its last two digits, which makes
                    // it comparable with the two-digit input year.
                    val currentYear = currentDataTime.substring(2, 4)
                    // Calendar.MONTH counts from zero, so one is added to match the 1 to 12 month
                    // taken from the input.
                    val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
                    if (currentYear.toInt() > year || (currentYear.toInt() == year && currentMonth > month)) {
                        activity?.let {
                            it.Terror(getString(R.string.error_blue_card_time_valid))
                        }
                        return false
                    }
                }

                presenter?.cashoutBean?.let {
                    it.cvn2 = cvn2 // 卡背面最后三位
                    // Stored in MMYY order, the same as it was typed, e.g. "08" + "27" = "0827".
                    it.valiDate = validMonth + validYear
                }
                return true
            } catch (e: Exception) {
                activity?.let { it.Terror("请填写正确的参数") }
                return false
            }
        } else {
            LoggerPrinter.log(Log.ERROR, null, "信息校验失败……")
            return false
        }
    }

    /**
     * 显示银行卡名称和尾号
     */
    private fun setCardName(nameCard: String?, endCard: String?, cell: String?) {
        // Nothing is shown unless bank name, card number and mobile are all non-null.
        if (nameCard == null || endCard == null || cell == null) return
        val cardInfo = SpannableStringBuilder("")
        cardInfo.append(getSplanString(nameCard, 1.25f))
        cardInfo.append(getSplanString("信用卡 尾号", 0.8f))
        cardInfo.append(getSplanString(endCard, 1.25f))
        view!!.findViewById<TextView>(R.id.card_name).text = cardInfo
    }
}
