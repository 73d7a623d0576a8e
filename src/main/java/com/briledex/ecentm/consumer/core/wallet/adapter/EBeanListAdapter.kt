/*
 * Shows EBeanBean records as a scrolling list, one SuperTextView row per entry from the stream_4
 * item layout. RecyclerView calls onCreateViewHolder to inflate each row and onBindViewHolder to
 * fill it with the way name, the creation time and the signed quantity.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.EBeanBean

class EBeanListAdapter(private var list: List<EBeanBean>) : RecyclerView.Adapter<BaseRecyleHolder>() {


    override fun getItemCount(): Int = list.size


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val item = list[position]
        val view = holder.getView<SuperTextView>(R.id.title)
        view?.setCenterTopString(item.wayName)
        view?.setCenterBottomString(item.createTime)
        // Negative quantities already carry their own minus sign, so only zero and positive ones
        // get a "+" prefix: -5 shows "-5", 0 shows "+0" and 7 shows "+7". The two branches also
        // use different text colors.
        if (item.quantity < 0) {
            view?.setRightString("" + item.quantity)
            view?.setRightTextColor(Color.parseColor("#20B32D"))
        } else {
            view?.setRightString("+" + item.quantity)
            view?.setRightTextColor(Color.parseColor("#EC181D"))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val from = LayoutInflater.from(parent.context)
        val itemView = from.inflate(R.layout.layout_item_stream_4, parent, false)
        return BaseRecyleHolder(itemView)
    }
}
