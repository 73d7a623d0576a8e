/*
 * Shows merchants as rows of a vlayout delegate section and pads short lists with blank rows. The
 * caller supplies the data, the layout helper that places the section and the Glide request
 * manager that loads images. For each position, onBindViewHolder fills either a merchant row or a
 * placeholder. Clicks on a filled row reach the callback set through setOnListener, with the
 * merchant as receiver.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.UpSellerBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class HomePagerDetailAdapter(
    private val list: List<UpSellerBean>,
    private val mLayoutHelper: LayoutHelper,
    private val manager: RequestManager
) : DelegateAdapter.Adapter<BaseRecyleHolder>() {


    // Always at least 4 rows; missing ones are shown as empty placeholders
    override fun getItemCount(): Int {
        // Example: 2 merchants give 4 rows, with positions 2 and 3 blank; 6 merchants give 6 rows.
        val size = list.size
        return if(size <= 4) 4 else size
    }

    var listener: (UpSellerBean.() -> Unit)? = null

    fun setOnListener(listener: UpSellerBean.() -> Unit ){
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        var bean: UpSellerBean? = null
        // Positions past the end of the list exist whenever it holds fewer than four merchants,
        // and they map to null and so to a placeholder.
        bean = if (position >= 0  && position < list.size){
            list[position]
        }else{
            null
        }
        if (bean == null){
            holder.setText(R.id.name , null)
                .setText(R.id.address , null)
                .setText(R.id.phone , null)
                .setVisible(R.id.line , false)
            val view: ImageView? =
                holder.getView(R.id.box_image) as ImageView?
            view.loadImgUrlWithManager(manager, "")
            (holder.getView(R.id.root_layout) as View?)?.setOnClickListener(null)
            // Only when there are no merchants at all does the second blank row carry a fixed
            // notice in the address field.
            if(list.isEmpty() && position == 1)
                holder.setText(R.id.address , "更多的商户信息敬请期待")
        }else{
            holder.setText(R.id.name , bean!!.merchantName)
                .setText(R.id.address , bean!!.addr)
                .setText(R.id.phone , "电话："+bean!!.linkTel)
                .setVisible(R.id.line , true)
            val view: ImageView? = holder.getView(R.id.box_image) as ImageView?
            if (!bean!!.imgs.isNullOrEmpty() && view != null)
                view.loadImgUrlWithManager(manager, bean!!.imgs[0] , true)
            holder.setOnClickListener(R.id.root_layout){listener?.invoke(bean)}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_homee_seller_list, parent, false)
        return BaseRecyleHolder(inflate)
    }


    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    override fun getItemViewType(position: Int): Int {
        return 600
    }

}
