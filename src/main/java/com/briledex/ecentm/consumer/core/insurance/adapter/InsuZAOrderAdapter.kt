/*
 * Binds insurance order items into a RecyclerView, showing a single placeholder row when the list
 * is empty. getItemCount and getItemViewType both branch on emptiness, so an empty list yields one
 * TYPE_EMPTY row and onCreateViewHolder inflates the empty layout for it. For each item,
 * onBindViewHolder compares the time given through setSysTime with the item's effective and expiry
 * dates, picks a status text and writes a status label back into the item. A click on a row hands
 * that item to the listener lambda.
 */
package com.briledex.ecentm.consumer.core.insurance.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.utils.DateUtil
import com.daotangbill.exlib.commons.utils.safe
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.InsuZAOrderListBean

class InsuZAOrderAdapter(private val list: List<InsuZAOrderListBean.ItemData>) : RecyclerView.Adapter<BaseRecyleHolder>() {

    private var context: Context? = null
    var listener: ((InsuZAOrderListBean.ItemData) -> Unit)? = null
    /**
     * Evaluates to 404; it only needs to differ from TYPE_CONTENT so that onCreateViewHolder can
     * pick the layout.
     */
    private val TYPE_EMPTY = 0.plus(404)
    private val TYPE_CONTENT = 100
    /**
     * A millisecond timestamp compared against Date.time values; with the default of 0 no status
     * is computed.
     */
    private var sysTime:Long? =0L

    override fun getItemCount(): Int {
        // An empty list still reports one row, which is the placeholder bound by the empty branch.
        return if (list.isEmpty()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if(list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT
    }

    /**
     * Only stores the value; rows already bound keep their old status until they are bound again.
     */
    fun setSysTime(sysTime: Long? = 0L) { this.sysTime = sysTime }

    fun setOnListener(listener: ((InsuZAOrderListBean.ItemData) -> Unit)) { this.listener = listener }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (list.isEmpty()) {
            holder.getView(R.id.img_empty)?.visibility = View.GONE
            holder.setText(R.id.tv_empty, "没有记录")
        } else {
            list[position].let { item ->
                holder.setText(R.id.tv_productName, item.productName)
                holder.setText(R.id.tv_startTime, item.effectiveDate)
                holder.setText(R.id.tv_endTime, item.expiryDate)
                var safeDays: String = ""
                // With the default time of 0 this block is skipped and the status cell stays
                // empty.
                if (sysTime ==null || sysTime!=0L) {
                    safe (this) {
                        safeDays= DateUtil.timestamp2String(sysTime)
                        val effectiveDate = DateUtil.parseDate(item.effectiveDate)
                        val expiryDate = DateUtil.parseDate(item.expiryDate)
                        LoggerPrinter.log(Log.ERROR, null, "effectiveDate=${effectiveDate.time},expiryDate=${expiryDate.time} ")
                        // The cases are ordered: before the effective date the item is pending, at
                        // or after the expiry date it has expired, and otherwise the days covered
                        // are counted.
                        if (sysTime!!<effectiveDate.time) {
                            safeDays="待生效"
                            item.status_desc = "待生效"
                        } else if (sysTime!! >= expiryDate.time) {
                            safeDays="已过期"
                            item.status_desc = "已过期"
                        } else {
                            // Counts whole elapsed days with integer division by 86,400,000 ms;
                            // for example, 216,000,000 ms after the effective date gives 2.
                            safeDays= "已保障\n"+(sysTime!!-effectiveDate.time)/(24*3600*1000)+"天"
                            // status_desc is set on the list's own item, so the listener receives
                            // the status computed at the last bind.
                            item.status_desc = "已生效"
                        }
                    }
                }
                holder.setText(R.id.tv_safeDays, safeDays)

                // A new click listener replaces the old one on each bind, so a recycled holder
                // reports the item it currently shows.
                holder.getView(R.id.layout_root)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.invoke(item)
                    }
                })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        // Only the first parent's context is kept.
        if (context==null){
            context=parent.context
        }
        return if (viewType==TYPE_EMPTY) {
            BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty, parent, false))
        } else {
            BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_insurance_order, parent, false))
        }
    }

}
