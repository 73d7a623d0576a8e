/*
 * Renders one fixed row, inflated from a task layout, as a vlayout section placed by the supplied
 * layout helper. Tapping the row root calls the callback set by setOnListener and then asks the
 * whole adapter to rebind.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R

class HomeTaskSingleAdapter(private val name: String, private val mLayoutHelper: LayoutHelper) :
    DelegateAdapter.Adapter<BaseRecyleHolder>() {

    private var context: Context? = null

    var listener: (() -> Unit)? = null

    fun setOnListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {

        holder.setOnClickListener(R.id.layout_root) {
            listener?.invoke()
            // Runs after the callback, so any state the callback changed is drawn when the single
            // row is rebound.
            notifyDataSetChanged()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        context = parent.context
        var inflater = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_main_module_task, parent, false)
        return BaseRecyleHolder(inflater)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }


    override fun getItemCount(): Int {
        return 1
    }


    override fun getItemViewType(position: Int): Int {
        // Every row uses this one fixed type, and there is only ever one row.
        return 100
    }

}
