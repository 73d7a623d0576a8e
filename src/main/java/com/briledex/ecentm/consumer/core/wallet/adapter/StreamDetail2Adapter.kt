package com.briledex.ecentm.consumer.core.wallet.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.daotangbill.exlib.commons.utils.safe
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R

class StreamDetail2Adapter(private var list: Map<String, String>?) : RecyclerView.Adapter<BaseRecyleHolder>() {
    /**
     * Keys are copied at construction and on each refresh, in the map's iteration order. Row i shows the i-th key and its value.
     */
    private var listKey: MutableList<String> = arrayListOf()

    init {
        list?.keys?.forEach {
            listKey.add(it)
        }
    }

    /**
     * A null map gives zero rows.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    fun refresh(list: Map<String, String>?) {
        this.list = list
        listKey = list?.keys?.toMutableList() ?: arrayListOf()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        safe {
            holder.setText(R.id.title, listKey[position])
            // The content id comes from the cn.com.selledex.sdk_libray R class, so the inflated
            // layout must hold a view with that id. getValue throws when the key is absent.
            holder.setText(cn.com.selledex.sdk_libray.R.id.content, list?.getValue(listKey[position]))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val from = LayoutInflater.from(parent.context)
        val itemView = from.inflate(R.layout.layout_item_phone_detail, parent, false)
        return BaseRecyleHolder(itemView)
    }

}
