/*
 * Lists StreamDateBean entries as year-month text rows and reports a tapped entry to the callback
 * set with setOnItemClickListener. Creating a row inflates one layout, and binding formats the
 * text and wires the click.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.com.selledex.sdk_libray.R
import com.daotangbill.exlib.commons.view.BaseAdapter
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.model.pojo.IndicatorBean
import com.briledex.ecentm.consumer.model.pojo.StreamDateBean

class StreamPopClanderAdapter(private val list: List<StreamDateBean>) :
    BaseAdapter<StreamDateBean>(list) {
    var listener: ((StreamDateBean) -> Unit)? = null
    fun setOnItemClickListener(listener: (StreamDateBean) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount(): Int = list.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        var view = LayoutInflater.from(parent.context)
            .inflate(com.briledex.ecentm.consumer.R.layout.layout_item_pop, parent, false)
        return BaseRecyleHolder(view)
    }

    override fun areItemsTheSame(oldItem: StreamDateBean, newItem: StreamDateBean): Boolean {
        return false
    }

    var listenner: ((Int, IndicatorBean) -> Unit)? = null
    fun setOnListenner(listenner: (Int, IndicatorBean) -> Unit) {
        this.listenner = listenner
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val bean = list[position]
        // Year and month are joined as they are stored, with no padding added here, so year 2020
        // and month 3 read 2020-3.
        holder.setText(R.id.content, "${bean.year}-${bean.mounth}")
        // The click closure captures this row's bean, and a null listener makes the tap do
        // nothing.
        holder.setOnClickListener(R.id.content) {
            listener?.invoke(bean)
        }
    }

}
