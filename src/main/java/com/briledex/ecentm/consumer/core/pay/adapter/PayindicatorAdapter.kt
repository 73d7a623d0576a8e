/*
 * Shows IndicatorBean items as CheckBox tabs with one selected position. Each bind sets the line
 * background and checked state from selectPos. A click stores the new position, rebinds all rows
 * and reports the position and bean to listenner.
 */
package com.briledex.ecentm.consumer.core.pay.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.IndicatorBean

class PayindicatorAdapter(private val list: List<IndicatorBean>, private var selectPos: Int = 0) : RecyclerView.Adapter<BaseRecyleHolder>() {

    var listenner: ((Int, IndicatorBean) -> Unit)? = null

    override fun getItemCount() = list.size


    fun setOnListenner(listenner: ((Int, IndicatorBean) -> Unit)) {
        this.listenner = listenner
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val data = list[position]
        if (position == selectPos) {
            holder.setBackgroundRes(R.id.box_line, R.drawable.bg_gold_line)

        } else {
            holder.setBackgroundRes(R.id.box_line, R.drawable.bg_tran_line)
        }
        val box = holder.getView(R.id.box) as CheckBox?
        box?.isChecked = position == selectPos
        box?.text = (data.name)
        // startImg is used as a drawable resource on the start side; the zeros leave the other
        // sides empty.
        box?.setCompoundDrawablesRelativeWithIntrinsicBounds(data.startImg, 0, 0, 0)
        box?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // No same-position check is made, so tapping the selected tab still rebinds
                // everything and calls listenner. The rebind also restores the checked state that
                // the CheckBox toggled on its own click.
                selectPos = position
                notifyDataSetChanged()
                listenner?.invoke(position, data)

            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_indicator, parent, false)
        return BaseRecyleHolder(view)
    }
}
