/*
 * Shows a list of gift tasks in a RecyclerView, or a single placeholder row when the list is
 * empty. Item count and view type both depend only on whether the list is empty, so an empty list
 * gives exactly one row of the empty layout. Each content row's root view forwards its GiftData to
 * the listener registered through setOnClickListner.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pospayfreemy.model.ActiveTaskBean

class FlmRedPacketActiveTaskAdapter(private val list: List<ActiveTaskBean.GiftData>) : RecyclerView.Adapter<BaseRecyleHolder>() {
    private var context: Context? = null
    private var  listener: ((data: ActiveTaskBean.GiftData) -> Unit)? = null
    /**
     * Placeholder row type, used only when the list has no items.
     */
    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100

    override fun getItemCount(): Int {
        // For example, three items give a count of 3, while an empty list gives 1, so the
        // placeholder row at position 0 is still drawn.
        return if (list.isEmpty()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        if (viewType == TYPE_EMPTY) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty, parent, false)
            return BaseRecyleHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_flm_active_task, parent, false)
            return BaseRecyleHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // Uses the same emptiness check as getItemViewType, so position indexing here only happens
        // for content rows.
        if (list.isNotEmpty()) {

            val dataBean = list[position]
            holder.setText(R.id.tv_value, "" + dataBean.money)
            holder.setText(R.id.tv_price_title, "" + dataBean.name)
            holder.setText(R.id.tv_desc, "" + dataBean.content)

            // A getType of 0 shows the buy label; any other value, including null, shows the claim
            // label.
            when (dataBean.getType) {
                0 -> {
                    holder.setText(R.id.tv_action, "立即\n购买")
                }
                else -> {
                    holder.setText(R.id.tv_action, "立即\n领取")
                }
            }
            // Reads the listener when the row is clicked, so a listener registered after binding
            // still receives clicks; with none set, the click does nothing.
            holder.getView(R.id.layout_root)?.setOnClickListener {
                listener?.invoke(dataBean)
            }

        } else {
            // The empty layout's text view is looked up as nullable, so a layout without tv_empty
            // is left as it is.
            val tvEmpty = holder.getView(R.id.tv_empty) as TextView?
            tvEmpty?.text = "内容为空"
        }
    }

    fun setOnClickListner(listener: (data: ActiveTaskBean.GiftData) -> Unit){
        this.listener=listener
    }
}
