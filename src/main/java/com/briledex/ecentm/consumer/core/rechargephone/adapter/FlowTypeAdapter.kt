/*
 * Lists string options as checkable rows, or one placeholder row when the list is empty, each row
 * labelled with the current name, a fixed label and the option. selectPos marks the checked row
 * and color decides whether rows are enabled; refreshName and refreshColor both rebind every row.
 * A tap on an enabled row first reports its string to the listener, then moves the selection and
 * rebinds so only that row stays checked.
 */
package com.briledex.ecentm.consumer.core.rechargephone.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import cn.com.selledex.sdk_libray.R
import com.daotangbill.exlib.commons.view.BaseRecyleHolder

class FlowTypeAdapter(
    private val list: MutableList<String>,
    private var selectPos: Int = 0,
    private var color: Boolean = false
) : RecyclerView.Adapter<BaseRecyleHolder>() {
    /**
     * Keeps its default until refreshName replaces it; a null name appears as the text null
     * through the string template.
     */
    private var name: String? = "中国移动"
    private var context: Context? = null
    private val TYPE_ICON = 300
    private val TYPE_EMPTY = 404
    /**
     * At least one row is kept so the empty layout can appear.
     */
    override fun getItemCount(): Int {
        return if (list.isEmpty()) {
            1
        } else {
            list.size
        }
    }

    fun refreshName(name: String?) {
        this.name = name
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) {
            TYPE_EMPTY
        } else {
            TYPE_ICON
        }
    }

    var listener: ((String) -> Unit)? = null
    fun setOnListener(listenner: (String) -> Unit) {
        this.listener = listenner
    }

    fun refreshColor(b: Boolean) {
        color = b
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // The placeholder row has no option string to show.
        if (list.isEmpty())
            return
        val string = list[position]
        val checkbox: CheckBox? = holder.getView(R.id.content) as CheckBox?
        checkbox?.isEnabled = color
        checkbox?.isChecked = selectPos == position
        checkbox?.setOnClickListener {
            if (color) {
                listener?.invoke(string)
                // Uses the position captured when this row was bound, not the holder's current
                // position.
                selectPos = position
                notifyDataSetChanged()
            }
        }
        // The three parts are joined with tabs, so an option 1G gives the name, a tab, the label,
        // a tab, then 1G.
        checkbox?.text = "$name\t流量\t$string"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        return if (viewType == TYPE_EMPTY) {
            BaseRecyleHolder(
                LayoutInflater.from(parent.context).inflate(
                    com.briledex.ecentm.consumer.R.layout.layout_item_flow_recharge_empty,
                    parent, false
                )
            )
        } else {
            BaseRecyleHolder(
                LayoutInflater.from(parent.context).inflate(
                    com.briledex.ecentm.consumer.R.layout.layout_item_flow_recharge_type,
                    parent, false
                )
            )
        }
    }
}
