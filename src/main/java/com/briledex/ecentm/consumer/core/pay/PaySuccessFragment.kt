/*
 * Shows the payment-success screen, filling it in once in onViewCreated from the bank card and
 * cash-out price held by the injected presenter. The presenter must be set through setPresenter
 * before the view is created. If it is not, the card label falls back to the add-card prompt and
 * the price comes out empty. The back button depends on the host activity: inside BPayActivityV2
 * it calls cancelPay, and any other activity is simply finished.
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
class PaySuccessFragment:DtBaseFragment(), PayContract.UnionpayView{
    /**
     * Assigned in setPresenter and read only in onViewCreated, so later changes do not refresh the
     * screen.
     */
    private var presenter:PayContract.Presenter ?=null
    override fun setPresenter(bean: PayContract.Presenter?) {
        this.presenter=bean
    }

    override fun error(s: ErrorRsps?) {

    }

    override fun netError() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_success,container,false)
    }
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ret=presenter?.bankCard
        // setCardName takes the prompt branch when either value is null, including when the
        // presenter or its bankCard is null.
        this.view!!.findViewById<TextView>(R.id.card_name).text=setCardName(ret?.bankName,ret?.cardNo)
        if (activity is BPayActivityV2){
            // The label is replaced only for BPayActivityV2, the same host whose click path below
            // calls cancelPay instead of finishing.
            this.view!!.findViewById<SuperButton>(R.id.back_main).text="返回"
        }
        try {
            // a missing price is formatted as null instead of being parsed
            val price=StringUtils
                    .formatPrice(presenter?.cashoutBean?.price?.let { Integer.parseInt(it) })
            this.view!!.findViewById<TextView>(R.id.card_num).let {
                it.text="￥ $price"
                it.visibility=View.VISIBLE
            }
        }catch (e:NumberFormatException){
            // Reached when price is not an Int string, e.g. "12.50" or a value beyond Int range:
            // the amount view keeps its layout visibility and only the raw price is logged.
            LoggerPrinter.log(Log.ERROR,null,"数字转换错误===${presenter?.cashoutBean?.price}")
            e.printStackTrace()
        }
        this.view!!.findViewById<SuperButton>(R.id.back_main).setOnClickListener {
            // Copied into a local val so the `is` check smart-casts, which the activity property
            // itself does not allow.
            val fragmentActivity=activity
            if (fragmentActivity is BPayActivityV2){
                fragmentActivity.cancelPay()
            }else{
                activity?.finish()
            }
        }
    }

    /**
     * Builds the label from five spans in order: the one-character prefix, the bank name and card
     * number (passed 1.25f), and the connecting and closing text (passed 0.8f, the closing part
     * also given #000000).
     */
    private fun setCardName(bankName: String?, cardNo: String?): CharSequence {
        return if (bankName==null|| cardNo==null){
            "添加信用卡".getSplanString(1.25f)
        }else{
            val builder= SpannableStringBuilder("用")
            val bn=bankName.getSplanString(1.25f)
            val after="信用卡 尾号".getSplanString(0.8f)
            val bc=cardNo.getSplanString(1.25f)
            val end="支付".getSplanString(0.8f,"#000000")
            builder.append(bn).append(after).append(bc).append(end)
            return builder
        }
    }
}
