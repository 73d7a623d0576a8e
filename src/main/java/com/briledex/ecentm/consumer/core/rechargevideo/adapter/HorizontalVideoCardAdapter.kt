/*
 * Provides a one-item vlayout section whose single row hosts a horizontal RecyclerView of video
 * card brands. The outer adapter saves a Context when it creates its holder. On bind, it gives the
 * inner RecyclerView a horizontal LinearLayoutManager and the nested IndicatorAdapter, which shows
 * each bean's local image and card name. A tap on an inner item goes through IndicatorAdapter's
 * listener to the outer listener. That outer listener is read at click time, so setOnListener may
 * be called before or after binding.
 */
package com.briledex.ecentm.consumer.core.rechargevideo.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.api.VideoCardBandListBean

class HorizontalVideoCardAdapter(private val mDataList: List<VideoCardBandListBean>,
                                 private val manager: RequestManager,
                                 private val mLayoutHelper: LayoutHelper,
                                 private val horizontal: Boolean = true
)
    : DelegateAdapter.Adapter<BaseRecyleHolder>() {
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder, which runs after it for a given
     * holder.
     */
    private var context: Context? = null

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val itemRecyclerView: RecyclerView? = holder.getView<RecyclerView?>(R.id.item_recyclerView)
        // A new layout manager is built on every bind, since one LayoutManager can be attached to
        // only one RecyclerView.
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        itemRecyclerView?.layoutManager = linearLayoutManager
        itemRecyclerView?.adapter = adapter
        adapter.setOnListener { p, t ->
            listener?.invoke(p, t)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_video_card_h, parent, false)
        return BaseRecyleHolder(view)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    /**
     * Always one row: the whole list lives inside the nested RecyclerView rather than as separate
     * section items.
     */
    override fun getItemCount(): Int = 1
    override fun getItemViewType(position: Int): Int {
        return 500
    }

    var listener: ((Int, VideoCardBandListBean) -> Unit)? = null
    /**
     * Built once per outer adapter from the same mDataList and reused on every bind.
     */
    val adapter = IndicatorAdapter(mDataList, manager)
    fun setOnListener(listener: (Int, VideoCardBandListBean) -> Unit) {
        this.listener = listener
    }

    class IndicatorAdapter(private val list: List<VideoCardBandListBean>,
                           private val manager: RequestManager)
        : RecyclerView.Adapter<BaseRecyleHolder>() {

        override fun getItemCount(): Int = list.size
        var listener: ((Int, VideoCardBandListBean) -> Unit)? = null

        fun setOnListener(listener: (Int, VideoCardBandListBean) -> Unit) {
            this.listener = listener
        }

        override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
            val bean = list[position]
            val imageView = holder.getView<ImageView>(R.id.icon_logo)
            imageView?.setImageResource(bean.imgLocal)
            holder.setText(R.id.icon_title, bean.cardName)
            // The position captured at bind time is passed to the listener along with the bean.
            holder.setOnClickListener(R.id.layout_root) {
                listener?.invoke(position, bean)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
            val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_item_video_card, parent, false)
            return BaseRecyleHolder(view)
        }
    }
}
