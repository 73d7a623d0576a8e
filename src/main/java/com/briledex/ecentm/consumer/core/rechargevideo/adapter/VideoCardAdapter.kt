/*
 * Shows video-card brand entries in a vlayout section, and every row uses the single view type
 * passed to the constructor (900 by default). onCreateViewHolder chooses a layout from that type:
 * 100 gives the title layout, 902 gives the home-life icon layout, and any other value gives the
 * video-card layout. Binding fills the icon and the card name. Clicks on layout_root go to the
 * callback set through setOnListenner, except on entries whose showStatus is 0.
 */
package com.briledex.ecentm.consumer.core.rechargevideo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.api.VideoCardBandListBean

class VideoCardAdapter(private val list: List<VideoCardBandListBean>,
                                     private val manager: RequestManager,  private val mLayoutHelper: LayoutHelper, private val type: Int = 900)
    : DelegateAdapter.Adapter<BaseRecyleHolder>() {
    private val TYPE_TITLE = 100
    private val TYPE_ICON = 900
    private val TYPE_ICON2 = 902

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // The constructor's type is returned for every position, so one adapter instance inflates
        // only one of the three layouts.
        return type
    }

    var listenner: ((cardData: VideoCardBandListBean) -> Unit)?= null

    fun setOnListenner(listenner: (cardData: VideoCardBandListBean)->Unit){
        this.listenner = listenner
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (position >= list.size) {
            holder.setText(R.id.icon_title, "")
            val iconIv:ImageView? = holder.getView(R.id.left_iv) as ImageView?
            iconIv?.visibility = View.INVISIBLE
        }
        val data = list[position]
        val iconIv:ImageView? = holder.getView(R.id.left_iv) as ImageView?


        //是否显示
        if (data.showStatus == 0) {
            iconIv?.setImageResource(0)
            holder.setText(R.id.icon_title, "")
            holder.setOnClickListener(R.id.layout_root) {//()->Unit

            }
        } else {
            // imgLocal is passed straight to setImageResource, so it must be a drawable resource
            // id.
            iconIv?.setImageResource(data.imgLocal)
            holder.setText(R.id.icon_title, data.cardName)
            // The lambda captures this binding's data, so the listener always receives the entry
            // currently shown in the row.
            holder.setOnClickListener(R.id.layout_root){
                listenner?.invoke(data)//()->Unit
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return if (viewType == TYPE_TITLE) {
            var view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_video_card_title, parent, false)

            BaseRecyleHolder(view)
        } else if (viewType == TYPE_ICON2) {
            var view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_home_life_icon, parent, false)

            BaseRecyleHolder(view)
        } else {
            var view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_video_card, parent, false)

            BaseRecyleHolder(view)
        }
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }
}
