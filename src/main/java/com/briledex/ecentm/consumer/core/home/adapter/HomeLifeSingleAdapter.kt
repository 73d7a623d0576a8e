/*
 * Displays the whole HomeLifeBean list as a single vlayout cell that hosts a nested three-column
 * RecyclerView. onCreateViewHolder inflates the grid container and records the Context.
 * onBindViewHolder builds a HomeLifeGridAdapter over the list on the first bind and reuses it
 * afterwards, attaching it and a fresh GridLayoutManager to the inner RecyclerView. Item clicks in
 * the grid are forwarded to the listener set here.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean

class HomeLifeSingleAdapter(private val list: List<HomeLifeBean>, private val manager: RequestManager, private val mLayoutHelper: LayoutHelper)
    : DelegateAdapter.Adapter<BaseRecyleHolder>() {
    private var context: Context?= null
    private var adapter:HomeLifeGridAdapter? = null

    private var listener: ((HomeLifeBean) -> Unit)? = null

    fun setOnListener(listener: ((HomeLifeBean) -> Unit)) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val recyclerview: RecyclerView? = holder.getView(R.id.home_life_list) as RecyclerView?
        if (adapter==null){
            adapter = HomeLifeGridAdapter(list,manager)
        }else{
            adapter?.notifyDataSetChanged()
        }

        //布局风格
        val layoutManager = GridLayoutManager(context,3)
        if (recyclerview != null) {
            recyclerview.layoutManager = layoutManager
        }
        // Re-registered on every bind; it forwards to whichever listener this adapter holds at the
        // moment of the click.
        adapter?.setOnListener { adapterr ->
            listener?.invoke(adapterr)
        }
        if (recyclerview != null) {
            recyclerview.adapter = adapter

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        return BaseRecyleHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_item_home_life_gridview,
                parent,
                false
            )
        )
    }

    override fun onCreateLayoutHelper(): LayoutHelper = mLayoutHelper

    /**
     * Always exactly one cell, because the entire list is rendered inside the nested grid.
     */
    override fun getItemCount(): Int = 1

    override fun getItemViewType(position: Int): Int {
        return 100
    }
}
