/*
 * Shows a single header row for a circle inside a vlayout DelegateAdapter, using the layout helper
 * passed in. The row takes its data from the held CircleBean: the circle image loads into a round
 * head view and, blurred, into the background, and the name and content fill two text views.
 * refreshCircle swaps the bean and rebinds.
 */
package com.briledex.ecentm.consumer.core.circle.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.CircleBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.loadImgWithBlur

class MemberTitleAdapter(private var bean: CircleBean?,private val manager:RequestManager,private val layoutHelper:LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>(){
    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    /**
     * Any value a caller passes is ignored, and true is always forwarded to the base adapter.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(true)
    }

    fun refreshCircle(circleBean : CircleBean?){
        bean = circleBean
        notifyDataSetChanged()
    }

    /**
     * While bean is null nothing is set, so the inflated row keeps its layout defaults; a null
     * name or content is shown as an empty string.
     */
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        bean?.apply {
            holder.getView<CircleImageView>(R.id.view_head_img)?.apply {
                loadImgUrlWithManager(this,manager,circleImg)
            }

            holder.getView<ImageView>(R.id.circle_bg)?.apply {
                loadImgWithBlur(this,manager,circleImg,25)
            }

            holder.setText(R.id.circle_name,circleName?:"")
            holder.setText(R.id.circle_content,circleContent?:"")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_member_title,parent,false)
        return BaseRecyleHolder(view)
    }

    /**
     * Always one row, even when bean is null.
     */
    override fun getItemCount(): Int {
        return 1
    }

    /**
     * Every row this adapter creates reports the same fixed view type.
     */
    override fun getItemViewType(position: Int): Int {
        return 1000
    }
}
