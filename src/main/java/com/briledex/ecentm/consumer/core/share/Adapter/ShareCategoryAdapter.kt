/*
 * Shows HomeLifeBean categories as RecyclerView rows, each with lifeName as its title and an icon
 * loaded from lifeImgLocal through the supplied RequestManager. Tapping an icon passes that row's
 * bean to listener. The listener can be set with setOnListener or assigned directly, because the
 * property is public.
 */
package com.briledex.ecentm.consumer.core.share.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class ShareCategoryAdapter(
        private val list: List<HomeLifeBean>,
        private val manager: RequestManager
) : RecyclerView.Adapter<BaseRecyleHolder>() {
    private var context: Context? = null
    var listener : ((HomeLifeBean) -> Unit)? = null
    override fun getItemCount(): Int = list.size

    fun setOnListener(listener: (HomeLifeBean) -> Unit) {
        this.listener = listener
    }

    /**
     * Rows are read by index from the list held by reference, so a caller that changes the list
     * must notify the adapter.
     */
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val item = list[position]
        val icon = holder.getView(R.id.img_category) as ImageView?
        holder.setText(R.id.title_category, item.lifeName)
        icon?.loadImgUrlWithManager(manager, item.lifeImgLocal)

        // With no listener set, taps do nothing. A listener set later applies to rows that are
        // already bound.
        icon?.setOnClickListener { listener?.invoke(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) context = parent.context
        return BaseRecyleHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.layout_item_share_category, parent, false)
        )
    }
}
