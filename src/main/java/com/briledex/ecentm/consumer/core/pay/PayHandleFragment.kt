/*
 * Fills the payment result screen once, when the view is created. The card label comes from
 * presenter.bankCard, the message text from presenter.failure, and the amount from
 * presenter.cashoutBean.price. Nothing is refreshed afterwards, because no hidden-change handler
 * is overridden here. The back button finishes the host activity.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.getSplanString

@SuppressLint("MissingSuperCall")
class PayHandleFragment : DtBaseFragment(), PayContract.UnionpayView {
    private var presenter: PayContract.Presenter? = null


    override fun setPresenter(bean: PayContract.Presenter?) {
        this.presenter = bean
    }

    override fun error(s: ErrorRsps?) {
    }

    override fun netError() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_success, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bankBean = presenter?.bankCard
        this.view!!.findViewById<TextView>(R.id.card_name).run {
            val bankcardName = bankBean?.bankName
            val bankCardNum = bankBean?.cardNo
            text = setCardName(bankcardName, bankCardNum)
        }

        // Joins the failure messages the same way the failure screen does: "null" entries are
        // dropped and each kept entry ends with a newline. There is no failure, the result is "".
        val s: String = presenter?.failure?.let {
            var s=""
            it.msg?.let {
                for (s2 in it) {
                    if (s2 != "null") {
                        s += (s2 + "\n")

                    }
                }
            }
            s
        } ?: ""
        this.view!!.findViewById<TextView>(R.id.s_19).run {
            text = s
        }

        try {
            // toInt can throw NumberFormatException, which is caught below, and card_num then
            // keeps its layout text. A missing price passes null to formatPrice.
            val price = presenter?.cashoutBean?.price?.toInt()
            val s1 = StringUtils.formatPrice(price)
            this.view!!.findViewById<TextView>(R.id.card_num).run {
                // For example, if formatPrice returns "12.00", the view shows "￥ 12.00".
                text = ("￥ $s1")
            }
        } catch (e: NumberFormatException) {
            LoggerPrinter.log(Log.ERROR, null, "数字转换错误===" + presenter?.cashoutBean?.price)
            e.printStackTrace()
        }

        this.view!!.findViewById<SuperButton>(R.id.back_main).setOnClickListener {
            activity?.finish()
        }
    }

    /**
     * With both bank name and card number known, builds a span. It starts with a plain prefix,
     * then adds the bank name and card number with 1.25f, the connecting literals with 0.8f, and
     * the closing literal with the extra argument "#000000". If either value is null, it falls
     * back to a single literal at 1.25f.
     */
    private fun setCardName(bankName: String?, cardNo: String?): CharSequence {
        if (bankName != null && cardNo != null) {
            val splanStr = SpannableStringBuilder("用")
            splanStr.append(bankName.getSplanString(1.25f))
            splanStr.append("银行信用卡 尾号".getSplanString(0.8f))
            splanStr.append(cardNo.getSplanString(1.25f))
            splanStr.append("支付".getSplanString(0.8f, "#000000"))
            return splanStr
        }


        return "添加信用卡".getSplanString(1.25f)
    }
}
