/*
 * Supplies a fixed two-row block to a vlayout DelegateAdapter: row 0 shows the product's store
 * name as a title, and row 1 is a checkbox-style field showing the current selection. The color
 * flag enables or disables the field, and refreshSelect changes the shown text by rebinding only
 * row 1. Tapping the field passes the product bean to the listener without touching the selection,
 * so the shown text changes only when a new value arrives through refreshSelect.
 */
package com.briledex.ecentm.consumer.core.rechargephone.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.PhoneRecargeBean

class FlowTitleAdapter(
    private val data: PhoneRecargeBean,
    private var selectBean: String?,
    private var color: Boolean = false,
    private val mLayoutHelper: LayoutHelper
) : DelegateAdapter.Adapter<BaseRecyleHolder>() {
    private val TYPE_TITLE = 100
    private val TYPE_INPUT = 200
    private var context: Context? = null

    /**
     * Every position other than 0 maps to the input type; with getItemCount fixed at 2 that is
     * only position 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                TYPE_TITLE
            }
            else -> {
                TYPE_INPUT
            }
        }
    }

    var listenner: ((PhoneRecargeBean) -> Unit)? = null
    fun setOnListenner(listenner: (PhoneRecargeBean) -> Unit) {
        this.listenner = listenner
    }

    fun refreshColor(b: Boolean) {
        color = b
        notifyDataSetChanged()
    }


    /**
     * Row 1 is the only row that shows the selection, so only it is rebound.
     */
    fun refreshSelect(s: String?) {
        selectBean = s
        notifyItemChanged(1)
    }


    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        when (position) {
            0 -> {
                holder.setText(R.id.title, data.storeName)
            }
            else -> {
                val edit: CheckBox? = holder.getView(R.id.input_edit) as CheckBox?
                edit?.isEnabled = color
                // The listener always receives the same constructor bean; whether clicks reach it
                // depends on isEnabled set from color just above.
                edit?.setOnClickListener {
                    listenner?.invoke(data)
                }
                edit?.text = selectBean
                // A null selection leaves the field without text and uses the first text color,
                // and a chosen value uses the second.
                if (selectBean == null) {
                    edit?.setTextColor(Color.parseColor("#6B6B6B"))
                } else {
                    edit?.setTextColor(Color.parseColor("#21242B"))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        return when (viewType) {
            TYPE_TITLE -> {
                BaseRecyleHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_item_phone_recharge_title,
                        parent, false
                    )
                )
            }
            else -> {
                BaseRecyleHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_item_input,
                        parent, false
                    )
                )
            }
        }
    }

    /**
     * vlayout asks each delegate adapter for its layout helper; this one returns the helper passed
     * to the constructor unchanged.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    override fun getItemCount(): Int {
        return 2
    }
}
