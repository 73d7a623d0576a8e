/*
 * Shows a list of fuel card recharge items as single-choice checkbox rows inside a vlayout
 * DelegateAdapter, or one placeholder row when the list is empty. Binding checks only the row at
 * selectPos and records its bean in checkedBean. A click updates both values, rebinds every row so
 * the earlier box unchecks, then passes the clicked bean to listener.
 */
package com.briledex.ecentm.consumer.core.rechargepetro.adatper

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.api.PetroCardRechargeBean
import com.briledex.ecentm.consumer.utils.StringUtils

/**
 * selectPos starts at 0, so the first item is preselected; -1 means no row is selected.
 */
class ItemPetroCardAdapter(
    private val list: List<PetroCardRechargeBean>,
    private var selectPos: Int = 0,
    private val mLayoutHelper: LayoutHelper
) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    /**
     * An empty list still reports one row, so the placeholder layout is inflated and bound.
     */
    override fun getItemCount(): Int {
        return if (list.isEmpty()) {
            1
        } else {
            list.size
        }
    }
    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) {
            TYPE_EMPTY
        } else {
            TYPE_CONTENT
        }
    }

    private var context: Context? = null
    /**
     * checkedBean is set only while rows bind or are clicked, so it stays null until the selected
     * row has been bound once.
     */
    var checkedBean: PetroCardRechargeBean? = null
    var listener: ((PetroCardRechargeBean) -> Unit)? = null
    fun setOnListener(listener: (PetroCardRechargeBean) -> Unit) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (list.isNotEmpty()) {
            val bean = list[position]
            val box = holder.getView(R.id.box) as CheckBox?
            box?.isChecked = position == selectPos
            if (box?.isChecked == true) {
                checkedBean = bean
            }
            // A CheckBox flips its own state before this listener runs, so isChecked is the new
            // state. Checking selects this row; unchecking clears the selection to -1 and null.
            box?.setOnClickListener {
                if (box.isChecked) {
                    selectPos = position
                    checkedBean = bean
                } else {
                    selectPos = -1
                    checkedBean = null
                }
                // Rebinding re-applies position == selectPos, which unchecks the box that was
                // selected before. The listener still receives the bean when it was just
                // unchecked.
                notifyDataSetChanged()
                listener?.invoke(bean)
            }
            // The label puts the formatted price with a currency suffix on one line and the item
            // name below it, drawn at 80 percent of the text size.
            val builder = SpannableStringBuilder("${StringUtils.formatPrice(bean.gasCardPrice)}元\n")
            val absoluteSizeSpan = RelativeSizeSpan(0.8f)
            val string = SpannableString(bean.itemName)
            string.setSpan(absoluteSizeSpan, 0, string.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            builder.append(string)
            box?.text = builder
        } else {
            holder.setText(R.id.tv_empty, "暂无可售商品")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        val holder = when (viewType) {
            TYPE_EMPTY -> {
                val rootView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_flow_recharge_empty, parent, false)
                BaseRecyleHolder(rootView)
            }
            else -> {
                val rootView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_petro_recharge_list, parent, false)
                BaseRecyleHolder(rootView)
            }
        }
        return holder
    }

    /**
     * DelegateAdapter uses this helper, the one given to the constructor, to lay out this
     * section's rows.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

}
