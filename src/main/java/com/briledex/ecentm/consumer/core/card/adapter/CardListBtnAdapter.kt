/*
 * Renders one clickable text row per string as a vlayout DelegateAdapter section placed by the
 * supplied LayoutHelper. Binding only wires the click, so a row's text comes from the inflated
 * layout, and a tap hands that row's string to the registered listener.
 */
package com.briledex.ecentm.consumer.core.card.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R

class CardListBtnAdapter(private val list: List<String>, private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    private var context: Context? = null

    private var listener: ((String) -> Unit)? = null

    fun setOnListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onCreateLayoutHelper(): LayoutHelper = mLayoutHelper

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_credit_card_list_btn_item, parent, false)

        return BaseRecyleHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        holder.getView<TextView>(R.id.tv_CardListAdapter)?.apply {
            // The position is captured when the row is bound, so the callback receives
            // list[position] from the last bind; with no listener set the tap is ignored.
            setOnClickListener { listener?.invoke(list[position]) }
        }
    }

}
