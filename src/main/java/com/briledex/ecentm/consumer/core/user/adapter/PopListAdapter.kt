/*
 * Shows a list of strings in a RecyclerView, one row per entry, inflated from layout_item_pop.
 * Tapping a row passes that row's string to the callback set through setOnItemClickListener.
 */
package com.briledex.ecentm.consumer.core.user.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.IndicatorBean

class PopListAdapter(private val list: List<String>) : RecyclerView.Adapter<BaseRecyleHolder>() {


    /**
     * Stays null until set; taps before that are ignored because of the safe call.
     */
    var listener: ((String) -> Unit)? = null

    fun setOnItemClickListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return list.size
    }

    var listenner: ((Int, IndicatorBean?) -> Unit)? = null

    fun setOnListenner(listenner: (Int, IndicatorBean?) -> Unit) {
        this.listenner = listenner
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // run makes the row's string the receiver, so the click lambda captures the text itself
        // rather than the position.
        list[position].run {
            holder.setText(cn.com.selledex.sdk_libray.R.id.content, this)
            holder.setOnClickListener(cn.com.selledex.sdk_libray.R.id.content, { listener?.invoke(this) })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        // Inflated with attachToRoot false, so the parent's layout params apply but the
        // RecyclerView adds the view itself.
        return BaseRecyleHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_pop, parent, false)
        )
    }
}
