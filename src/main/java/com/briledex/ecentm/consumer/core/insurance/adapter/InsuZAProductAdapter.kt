/*
 * Shows insurance products in a RecyclerView, or a single "no records" row when the backing list
 * is empty. Item count and view type both switch on whether the list is empty. onCreateViewHolder
 * inflates the matching layout and keeps the parent's context, and onBindViewHolder fills in
 * either the product fields or the placeholder. Tapping a product row hands that row's item to the
 * listener.
 */
package com.briledex.ecentm.consumer.core.insurance.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.InsuZAListBean
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

/**
 * 众安保险商品列表适配器
 */

class InsuZAProductAdapter(private val list:MutableList<InsuZAListBean.ItemData>): RecyclerView.Adapter<BaseRecyleHolder>() {

    /**
     * Set from the first parent seen in onCreateViewHolder and used for Glide while binding, which
     * always comes after a holder has been created.
     */
    private var context:Context? = null

    var listener:((InsuZAListBean.ItemData)->Unit)? = null

    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100

    /**
     * An empty list still reports one row, so the placeholder is shown.
     */
    override fun getItemCount(): Int {
        return if(list.isEmpty()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if(list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT
    }

    fun setOnListener(listener:(InsuZAListBean.ItemData)->Unit){
        this.listener = listener
    }



    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if(list.isNotEmpty()){
            val item = list[position]
            holder.setText(R.id.tv_itemTag,item.itemTag)
            holder.setText(R.id.tv_itemName,item.itemName)
            holder.setText(R.id.tv_itemMinPrice,"${StringUtils.formatPrice(item.itemMinPrice)}")
            holder.setText(R.id.tv_itemSource,item.itemSource)
            var keyword = ""

            // Each keyword gets a trailing newline, so ["A","B"] becomes "A\nB\n"; a null or empty
            // keyword list leaves the text blank.
            item.itemKeyword?.let {
                if(it.isNotEmpty()) {
                    for(i in 0 until  it.size){
                        keyword +=  it[i] + "\n"
                    }
                }
            }

            holder.setText(R.id.tv_itemKeyword,keyword)
            (holder.getView(R.id.img_itemUrl) as ImageView).loadImgUrlWithManager(Glide.with(context!!),item.itemImg)
            // The click reads listener only when tapped, so a listener set after binding still
            // fires; with none set, the tap does nothing.
            holder.getView(R.id.layout_root)?.let {
                it.setOnClickListener {
                    listener?.let {
                        it(item)
                    }
                }
            }
        }else{
            holder.getView(R.id.img_empty)?.let {
                it.visibility = View.GONE
            }
            // The placeholder hides its image and shows only the "没有记录" text.
            holder.setText(R.id.tv_empty,"没有记录")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if(context == null) context = parent.context
        return if(viewType == TYPE_EMPTY){
            val emptyItemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty,parent,false)
            BaseRecyleHolder(emptyItemView)
        }else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_za_product,parent,false)
            BaseRecyleHolder(itemView)
        }
    }
}
