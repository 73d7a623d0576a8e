/*
 * Lists recharge products as checkable rows, or one placeholder row when the list is empty. One
 * selected index marks the checked row, and the color flag decides whether rows are enabled;
 * refreshColor rebinds every row after the flag changes. A tap on an enabled row moves the
 * selection to it, rebinds all rows so the previous one unchecks, then hands that bean to the
 * listener.
 */
package com.briledex.ecentm.consumer.core.rechargephone.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.PhoneRecargeBean
import com.briledex.ecentm.consumer.utils.StringUtils

class FlowContentAdapter(
    private val list: MutableList<PhoneRecargeBean>,
    private var selectPos: Int = 0,
    private var color: Boolean = false
) : RecyclerView.Adapter<BaseRecyleHolder>() {
    private var context: Context? = null
    private val TYPE_ICON = 400
    private val TYPE_EMPTY = 404
    /**
     * An empty list still yields one row so the empty layout chosen in onCreateViewHolder can be
     * shown.
     */
    override fun getItemCount(): Int {
        return if (list.isEmpty()) {
            1
        } else {
            list.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) {
            TYPE_EMPTY
        } else {
            TYPE_ICON
        }
    }

    var listener: ((PhoneRecargeBean) -> Unit)? = null
    fun setOnListener(listener: (PhoneRecargeBean) -> Unit) {
        this.listener = listener
    }

    fun refreshColor(b: Boolean) {
        color = b
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // The placeholder row has no bean to bind.
        if (list.isEmpty())
            return
        val bean = list[position]
        val box = holder.getView(R.id.box) as CheckBox?
        box?.isChecked = position == selectPos
        box?.isEnabled = color
        box?.setOnClickListener {
            if (color) {
                // Reads the holder's position at tap time rather than the position captured when
                // this row was bound.
                selectPos = holder.adapterPosition
                notifyDataSetChanged()
                listener?.invoke(bean)
            }
        }
        // The store name forms the first line and the price line is appended after the newline.
        val builder = SpannableStringBuilder(bean.storeName+"\n")
        val price = StringUtils.formatPrice(bean.storeValue)
        // Holds the store value and then the price, each formatted by StringUtils.formatPrice and
        // followed by 元.
        val string1 = "售价：${price}元\t${StringUtils.formatPrice(bean.price)}元"
        val spannableString = SpannableString(string1)
        val fonSize = AbsoluteSizeSpan(12, true)
        val when1 = StrikethroughSpan()
        // The label before the first value is three characters long, so the strikethrough covers
        // only the first value: for a formatted value of 10.00 it spans characters 3 to 8. price
        // must be non-null here or the call throws.
        spannableString.setSpan(when1, 3, price!!.length + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // The whole second line is sized at 12, with the true argument making the unit dip.
        spannableString.setSpan(fonSize, 0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        builder.append(spannableString)
        box?.text = builder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        return if (viewType == TYPE_EMPTY) {
            BaseRecyleHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_item_flow_recharge_empty,
                    parent, false
                )
            )
        } else {
            BaseRecyleHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_item_phone_recharge_list,
                    parent, false
                )
            )
        }
    }
}
