/*
 * Shows a list of ChannelBean payment channels as selectable cards and keeps one selected position
 * in selectPos. onCreateViewHolder inflates each card, and onBindViewHolder fills in the name, fee
 * line, optional remind text, arrival time and rule link. It styles the card's border and check
 * icon by comparing its position with selectPos. Tapping an unselected card moves selectPos,
 * rebinds every row, then calls listener. Tapping the rule text calls ruleListener. Both callbacks
 * are read when the click happens, so they can be set at any time.
 */
package com.briledex.ecentm.consumer.core.pay.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.m7.imkfsdk.R
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.utils.StringUtils
import java.text.DecimalFormat

/**
 * selectPos defaults to 0, so the first card shows as selected until a tap changes it.
 */
class PayCardListAdapter(private val list: List<ChannelBean>, private var selectPos: Int = 0) : RecyclerView.Adapter<BaseRecyleHolder>() {
    private var context: Context? = null
    var listener: ((ChannelBean) -> Unit)? = null
    var ruleListener: ((ChannelBean) -> Unit)? = null

    override fun getItemCount() = list.size

    fun setOnListener(listener: ((ChannelBean) -> Unit)?) {
        this.listener = listener
    }

    fun setOnRuleListener(listener: ((ChannelBean) -> Unit)?) {
        this.ruleListener = listener
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val data = list[position]
        val root = holder.getView(R.id.root_layout)
        if (position == selectPos) {
            root?.setBackgroundResource(com.briledex.ecentm.consumer.R.drawable.shape_setting_type4_golden_border)
            holder.setImageResource(com.briledex.ecentm.consumer.R.id.img_check, com.briledex.ecentm.consumer.R.drawable.b_ic_card_t)
        } else {
            root?.setBackgroundResource(com.briledex.ecentm.consumer.R.drawable.shape_setting_type4)
            holder.setImageResource(com.briledex.ecentm.consumer.R.id.img_check, com.briledex.ecentm.consumer.R.drawable.b_ic_card_f)
        }
        holder.setText(R.id.tv_card_name, data.channelName)
        // 当前费率：0.64%+2.00元手续费
        val rateBean = data.rateBean
        // The stored rate is a fraction scaled to a percent; for example 0.0064 becomes 0.64 and
        // then "0.64%". A missing rateBean or rate gives 0.0, which shows as "0.00%".
        val rate = try {
            (rateBean?.rate ?: 0.0) * 100
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            null
        }
        var strRate = ""
        strRate = if (rate != null) DecimalFormat("0.00").format(rate) + "%" else ""
        // 手续费
        val fee = when {
            rateBean == null -> {
                ""
            }

            rateBean.fee != null -> {
                "+ " + StringUtils.formatPrice3(rateBean.fee) + "元手续费"
            }

            else -> {
                ""
            }
        }

        // 限额文字只计算，未显示
        var limitOnce = "";
        // A zero or null limit leaves the text empty. The division is on Int, so it truncates: 250
        // gives 2.
        data.limitOnce?.let {
            if(it != 0)
                limitOnce = "单次限额" + StringUtils.formatPrice2((data.limitOnce ?: 0) / 100) + "万";
        }

        var limitDaily = "";
        data.limitDaily?.let {
            if(it != 0)
            limitDaily = "单日限额" + StringUtils.formatPrice2((data.limitDaily ?: 0) / 100) + "万";
        }

        val toStr = "当前费率${strRate}${fee}"
        holder.setText(com.briledex.ecentm.consumer.R.id.tv_fee, toStr)
        // A null or empty remind hides the view. Otherwise the text is set and the view is shown
        // again, because a recycled holder may have been hidden by an earlier row.
        if (data.remind.isNullOrEmpty()) holder.setVisible(com.briledex.ecentm.consumer.R.id.tv_remind, false) else holder.setText(com.briledex.ecentm.consumer.R.id.tv_remind, data.remind).setVisible(com.briledex.ecentm.consumer.R.id.tv_remind, true)
        // 到账时间
        val `when` = if (data.code != null && data.code!!.startsWith("wc")) "半小时内到账" else "秒到"
        holder.setText(com.briledex.ecentm.consumer.R.id.tv_2, data.availableTime.toString() + " " + `when`)

        val ruleTv = holder.getView(com.briledex.ecentm.consumer.R.id.tv_rule) as TextView?
        ruleTv?.text = Html.fromHtml("<u>各银行交易限额规则</u>")

        ruleTv?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                ruleListener?.invoke(data)
            }
        })
        root?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the card that is already selected does nothing, so listener fires only
                // when the selection changes.
                if (selectPos != position) {
                    selectPos = position
                    // A full rebind is needed so the previously selected card also loses its
                    // golden border and checked icon.
                    notifyDataSetChanged()
                    listener?.invoke(data)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(com.briledex.ecentm.consumer.R.layout.layout_item_pay_card_2, parent, false)
        return BaseRecyleHolder(view)
    }
}
