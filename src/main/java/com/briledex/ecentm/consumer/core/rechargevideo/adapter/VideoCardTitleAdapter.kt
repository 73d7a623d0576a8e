/*
 * Renders one title row for a vlayout DelegateAdapter from a single HomeLifeBean: its name, its
 * local image resource and an arrow whose rotation follows the show-more flag. Tapping the row
 * layout hands the bean to the registered listener, if any. setShowMore only changes the field, so
 * the arrow changes on the next bind.
 */
package com.briledex.ecentm.consumer.core.rechargevideo.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean

/**
 * 视频卡片标题adapter
 */
class VideoCardTitleAdapter(private val data: HomeLifeBean, private val manager: RequestManager,private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    /**
     * Returned for every position, since the adapter holds exactly one row.
     */
    private val TYPE_TITLE: Int = 100

    var listenner : ((HomeLifeBean) -> Unit)? = null

    /**
     * Read only in onBindViewHolder; a change shows only after the row is rebound.
     */
    private var showmore =false

    override fun getItemViewType(position: Int): Int {
        return TYPE_TITLE
    }
    fun setShowMore(show:Boolean) {
        showmore=show
    }

    fun setOnListenner(listenner : (HomeLifeBean) -> Unit ){
        this.listenner =listenner
    }


    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        holder.setText(R.id.tv_cat, data.lifeName)
        holder.getView<ImageView>(R.id.img_cat)?.setImageResource(data.lifeImgLocal)
        // 展开时箭头朝上
        holder.getView<ImageView>(R.id.img_more)?.let {
            if (showmore) {
                it.rotation =-90F
            } else
                it.rotation =0F
        }

        // The listener is read at click time, so one set after binding still fires.
        holder.setOnClickListener(R.id.layout_video) {
            listenner?.let {
                it.invoke(data)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_video_card_title,parent,false)
        return BaseRecyleHolder(view)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    /**
     * Fixed at one row whatever the bean holds.
     */
    override fun getItemCount(): Int {
        return 1
    }


}
