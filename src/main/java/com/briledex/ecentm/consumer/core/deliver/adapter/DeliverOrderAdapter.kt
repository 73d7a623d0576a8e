/*
 * Binds a list of delivery orders to RecyclerView rows, or to a single placeholder row when the
 * list is empty. getItemCount and getItemViewType both test for emptiness, so the one placeholder
 * position gets TYPE_EMPTY. onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder fills either an order row or the placeholder text. Taps on a row are passed to
 * the ItemListener given through setItemListener, and do nothing until one is set.
 */
package com.briledex.ecentm.consumer.core.deliver.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.deliver.view.ItemListener
import com.briledex.ecentm.consumer.model.api.DeliverOrderBean

class DeliverOrderAdapter : RecyclerView.Adapter<BaseRecyleHolder> {
    /**
     * Kept by reference, so the caller's later changes to this list show only after the adapter is
     * notified.
     */
    private val list: List<DeliverOrderBean>
    private var context: Context? = null
    private var itemListener2: ItemListener? = null
    /**
     * These two ids only need to differ from each other; the inflate step picks a layout by
     * comparing against TYPE_EMPTY.
     */
    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100


    constructor(list: List<DeliverOrderBean>) {
        this.list = list
    }


    fun setItemListener(itemListener: ItemListener) {
        itemListener2 = itemListener
    }

    // An empty list still shows one placeholder row
    override fun getItemCount(): Int = if (list.isEmpty()) 1 else list.size

    /**
     * The type depends only on whether the list is empty, never on position, so every row of a
     * non-empty list is a content row.
     */
    override fun getItemViewType(position: Int): Int = if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT


    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // This guard is needed because an empty list still reports one row, and reading index 0 of
        // it would throw.
        if (!list.isEmpty()) {
            val result = list[position]
            holder.setText(R.id.tv_time, result.orderTime)
            result.sender?.let {
                holder.setText(R.id.tv_from_name, it.addr)
                holder.setText(R.id.tv_fron_address, it.addrDetail)
            }
            result.receiver?.let {
                // Only the first receiver is shown, and an empty receiver list leaves those views
                // unchanged.
                if (it.size > 0) {
                    holder.setText(R.id.tv_to_name, it[0].addr)
                    holder.setText(R.id.tv_to_address, it[0].addrDetail)
                }
            }

            // Each listed status code sets a label and a colour, while any other code leaves the
            // status view as it is.
            result.status?.let {
                when (it) {
                    "20" -> holder.setText(R.id.tv_orderType, "待抢单").setTextColor(R.id.tv_orderType, Color.parseColor("#FF3939"))
                    "30" -> holder.setText(R.id.tv_orderType, "已抢单").setTextColor(R.id.tv_orderType, Color.parseColor("#FF3939"))
                    "42" -> holder.setText(R.id.tv_orderType, "已就位").setTextColor(R.id.tv_orderType, Color.parseColor("#FF3939"))
                    "44" -> holder.setText(R.id.tv_orderType, "派送中").setTextColor(R.id.tv_orderType, Color.parseColor("#FF3939"))
                    "60" -> holder.setText(R.id.tv_orderType, "已完成").setTextColor(R.id.tv_orderType, Color.parseColor("#019BFF"))
                    "64" -> holder.setText(R.id.tv_orderType, "已取消").setTextColor(R.id.tv_orderType, Color.parseColor("#6B6B6B"))
                    else -> {}
                }
            }


            // The listener is read when the tap happens, so a listener set after binding still
            // gets the clicks.
            holder.setOnClickListener(R.id.ll_root) {
                itemListener2?.onItem(result)
            }

            holder.setOnClickListener(R.id.tv_cancel) {
                itemListener2?.onCancel(result)
            }

            holder.setOnClickListener(R.id.tv_check) {
                itemListener2?.onCheck(result)
            }

        } else {
            // The placeholder hides its image and shows only the no-records text.
            holder.getView(R.id.img_empty)?.visibility = View.GONE
            holder.setText(R.id.tv_empty, "没有记录")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        // Only the first parent's context is kept, and later calls leave it unchanged.
        if (context == null) {
            context = parent.context
        }
        val viewHolder = if (viewType == TYPE_EMPTY) {
            BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty, parent, false))
        } else {
            BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_notify_deliver, parent, false))
        }
        return viewHolder
    }


}
