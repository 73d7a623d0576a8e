/*
 * Supplies a one-row block for a vlayout DelegateAdapter that shows a title above a nested
 * four-column grid of NewLifeBean entries. The inner NewHomeLifeGridAdapter is built on the first
 * bind and reused afterwards, so every later bind shows the same list and RequestManager. A tap on
 * a grid cell goes through the inner adapter's listener to the callback given to setOnListener.
 * That callback is read when the tap happens, so it can be set before or after binding.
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
import com.briledex.ecentm.consumer.core.home.bean.NewLifeBean

class NewHomeLifeAdapter(private val name: String, private val list: List<NewLifeBean>, private val manager: RequestManager, private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    /**
     * Kept across binds so that a rebind redraws the existing grid instead of building a new one.
     */
    private var adapter: NewHomeLifeGridAdapter? = null
    /**
     * Taken from the first parent seen in onCreateViewHolder and later used to build the grid's
     * layout manager.
     */
    private var context: Context? = null
    private var listener: ((NewLifeBean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_home_life_gridview, parent, false)
        val holder = BaseRecyleHolder(view)
        return holder
    }

    fun setOnListener(listener: (NewLifeBean) -> Unit) {
        this.listener = listener
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val recyclerView = holder.getView(R.id.home_life_list) as RecyclerView?
        holder.setText(R.id.title, name)
        // The first bind creates the grid adapter; later binds only ask it to redraw from the same
        // list.
        if (adapter == null) {
            adapter = NewHomeLifeGridAdapter(list, manager)
        } else {
            adapter?.notifyDataSetChanged()
        }

        val layoutManager = GridLayoutManager(context, 4)
        recyclerView?.layoutManager = layoutManager
        // Forwards through the outer listener field instead of copying it, so a callback set after
        // binding still gets clicks.
        adapter?.setOnListener { bean -> listener?.invoke(bean) }
        recyclerView?.adapter = adapter
    }

    override fun getItemCount(): Int {
        // The whole grid sits in this single row; the inner adapter supplies one cell per list
        // entry.
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 200
    }

}
