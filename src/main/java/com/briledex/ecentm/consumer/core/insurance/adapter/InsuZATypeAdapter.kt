/*
 * Lists insurance categories as single-line rows, or one "no records" row when the backing list is
 * empty. Item count and view type both switch on whether the list is empty, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder puts the category name on a SuperTextView and
 * wires its click to the listener.
 */
package com.briledex.ecentm.consumer.core.insurance.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.InsuZATypeBean

/**
 * 保险商品分类适配器
 */

class InsuZATypeAdapter(private val list:MutableList<InsuZATypeBean>): RecyclerView.Adapter<BaseRecyleHolder>() {

    private var context:Context? = null

    var listener:((InsuZATypeBean)->Unit)? = null

    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100

    /**
     * With no categories, one row is still reported so the placeholder layout gets bound.
     */
    override fun getItemCount(): Int {
        return if(list.isEmpty()) 1 else list.size
    }

    /**
     * The type depends only on whether the list is empty, not on position, so every row shares one
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        return if(list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT
    }


    fun setOnListener(listener:(InsuZATypeBean)->Unit){
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if(list.isNotEmpty()){
            val item = list[position]
            (holder.getView(R.id.layout_root) as SuperTextView?)?.let {
                it.setCenterString(item.name)
                it.setOnClickListener {
                    listener?.let { it1 -> it1(item) }
                }
            }
        }else{
            // The placeholder hides its image and shows only the "没有记录" text.
            holder.getView(R.id.img_empty)?.let {
                it.visibility = View.GONE
            }
            holder.setText(R.id.tv_empty,"没有记录")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder{
        if(context == null) context = parent.context
        return if(viewType == TYPE_EMPTY){
            val emptyItemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty,parent,false)
            BaseRecyleHolder(emptyItemView)
        }else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_single,parent,false)
            BaseRecyleHolder(itemView)
        }
    }
}
