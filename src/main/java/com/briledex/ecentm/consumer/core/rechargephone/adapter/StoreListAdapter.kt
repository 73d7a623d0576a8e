/*
 * Shows a store's recharge options as a vlayout delegate section. The first list entry supplies
 * only the title row, and every later entry is a checkable option. One option is selected at a
 * time through selectPos. The color flag decides whether options can be tapped. A tap records the
 * position, rebinds everything so the old check clears, then passes the chosen bean to the
 * listener. Options fall into rows of three, and only the last row gets a bottom margin.
 */
package com.briledex.ecentm.consumer.core.rechargephone.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.utils.dip2px
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.PhoneRecargeBean
import com.briledex.ecentm.consumer.utils.StringUtils

/**
 * selectPos defaults to 0, which is the title row, so no option starts checked unless a position
 * is given.
 */
class StoreListAdapter(private val list: List<PhoneRecargeBean>, private var selectPos: Int = 0, private var color: Boolean = false, private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>() {
    private var context: Context? = null

    override fun getItemCount(): Int = list.size

    private val TYPE_TITLE = 100
    private val TYPE_ICON = 200

    override fun getItemViewType(position: Int): Int = if (position == 0) {
        TYPE_TITLE
    } else TYPE_ICON

    var listener: ((bean: PhoneRecargeBean) -> Unit)? = null

    fun setOnListenner(listener: ((bean: PhoneRecargeBean) -> Unit)) {
        this.listener = listener
    }

    override fun onCreateLayoutHelper(): LayoutHelper = mLayoutHelper

    /**
     * Rebinds every row so each checkbox picks up the new enabled state.
     */
    fun refreshColor(b: Boolean) {
        color = b
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // list[0] feeds the title, so option positions start at 1.
        val bean = list[position]
        if (position == 0) {
            holder.setText(R.id.title, bean.storeName)
        } else {
            val cb = holder.getView(R.id.box) as CheckBox?
            cb?.isChecked = position == selectPos
            cb?.isEnabled = color
            cb?.setOnClickListener {
                // Taps do nothing while color is false, matching the disabled checkbox.
                if (color) {
                    selectPos = position
                    notifyDataSetChanged()
                    listener?.invoke(bean)
                }
            }
            // The checkbox text has two lines: the store value, then the selling price drawn at
            // 0.8 size.
            val span = SpannableStringBuilder("${StringUtils.formatPrice(bean.storeValue)}元")
            val sizeSpan = RelativeSizeSpan(0.8f)
            val price = SpannableString("\n售价：${StringUtils.formatPrice(bean.price)}元")
            price.setSpan(sizeSpan, 0, price.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            span.append(price)
            cb?.text = span
            // Items after the title form rows of 3; the last row gets a bottom margin
            val list = list.size - 1
            val rowSize = list % 3
            val size = if (rowSize == 0) 3 else rowSize


            if (this.list?.size!! - position <= size) {
                // The cast requires the checkbox's parent to be a LinearLayout.
                val layoutParams = cb?.layoutParams as LinearLayout.LayoutParams
                layoutParams.bottomMargin = 20f.dip2px()
                cb.layoutParams = layoutParams
            } else {
                // The margin is reset on recycled views, which may still hold a margin from a
                // last-row binding.
                val layoutParams = cb?.layoutParams as LinearLayout.LayoutParams
                layoutParams.bottomMargin = 0
                cb.layoutParams = layoutParams
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            this.context = parent.context
        }
        val holder: BaseRecyleHolder
        if (viewType == TYPE_TITLE) {
            holder = BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_phone_recharge_title, parent, false))
        } else {
            holder = BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_phone_recharge_list, parent, false))
        }
        return holder
    }

}
