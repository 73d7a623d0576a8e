/*
 * Supplies a single vlayout block that hosts a horizontal nested RecyclerView of GoldBean items.
 * The outer adapter always reports one row. Binding that row builds a fresh ItemAdapter over the
 * same list and attaches it to the inner list. refresh notifies the current inner adapter and then
 * the outer one, which rebinds the row and replaces the inner adapter.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.GoldBean

class WalletCardAdapter(
    private val list: List<GoldBean>,
    private val mLayoutHelper: LayoutHelper
) :
    DelegateAdapter.Adapter<BaseRecyleHolder>() {
    internal var adapter: ItemAdapter? = null
    /**
     * Taken from the parent in onCreateViewHolder. RecyclerView creates a holder before binding
     * it, so this is set by the time onBindViewHolder builds the layout manager.
     */
    private var context: Context? = null
    var listenner: ((String) -> Unit)? = null
    fun refresh() {
        adapter?.notifyDataSetChanged()
        notifyDataSetChanged()
    }

    fun setOnListenner(listenner: (String) -> Unit) {
        this.listenner = listenner
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Returns the helper the caller passed in, which DelegateAdapter uses to lay out this
        // block.
        return mLayoutHelper
    }

    private val TYPE_SETTING = 100

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        context = parent.context
        var view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_list, parent, false)
        return BaseRecyleHolder(view)
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val item_list = holder.getView(R.id.item_list) as RecyclerView?
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        item_list?.layoutManager = (manager)
        adapter = ItemAdapter(list)
        item_list?.adapter = adapter
    }

    override fun getItemViewType(position: Int): Int = TYPE_SETTING
    override fun getItemCount(): Int {
        return 1
    }
}
