/*
 * Fills direct-team member rows from a list of SonBean. Each row shows an avatar, a level badge, a
 * count and a creation time split over two lines. Tapping a row's vatality bar passes that whole
 * SonBean to the listener set with setOnListener. The listener is looked up when the tap happens.
 */
package com.briledex.ecentm.consumer.core.circle.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.SonBean
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.widget.BaseDelegateAdapter

/**
 *
 * @Description:     顾客圈直系团队适配器
 *
 */

class CircleSonListAdapter(
    private val list: List<SonBean>,
    private var sum: Int,
    private val manager: RequestManager,
    layoutHelper: LayoutHelper
) :
    BaseDelegateAdapter<SonBean, BaseRecyleHolder>(list, layoutHelper) {

    /**
     * Receives the whole bound SonBean, not just one field.
     */
    private var listener: ((son: SonBean) -> Unit)? = null

    fun setOnListener(listener: ((son: SonBean) -> Unit)?) {
        this.listener = listener
    }

    override fun areItemsTheSame(oldItem: SonBean, newItem: SonBean): Boolean {
        // Two entries count as the same item only when all six compared fields match.
        return oldItem.name == newItem.name &&
                oldItem.active == newItem.active &&
                oldItem.img == newItem.img &&
                oldItem.lv == newItem.lv &&
                oldItem.num == newItem.num &&
                oldItem.vatality == newItem.vatality
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        bindList(holder, position)
    }

    private fun bindList(holder: BaseRecyleHolder?, position: Int) {
        list[position].apply {
            holder?.getView<CircleImageView>(R.id.son_img).loadImgUrlWithManager(
                manager,
                img,
                ImgOption.userOption
            )
            holder?.getView<CircleImageView>(R.id.lv_img)?.loadImgUrlWithManager(
                manager,
                C.User.LV_SMALL_MAP[lv]
            )
            holder?.setText(R.id.son_name, name)?.setText(R.id.grandson_num, "$num")
            val length = crtTime?.length ?: 0
            // 前 11 位为日期部分，其余换行显示
            if (length >= 11) {
                // A 19-character string is split into characters 0–10 on the first line and 11–18
                // on the second. A string of exactly 11 characters leaves the second line empty.
                val date = crtTime?.subSequence(0, 11)
                val clock = crtTime?.substring(11, length)
                holder?.setText(R.id.son_lv, "$date\n$clock")
            } else {
                // Null or shorter times clear the view, so recycled rows do not keep an old value.
                holder?.setText(R.id.son_lv, "")
            }
            holder?.setOnClickListener(R.id.vatality_bar)
            {
                // Inside apply, this is the SonBean at the bound position.
                listener?.invoke(this)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_circle_sonlist, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every row returns this same fixed type.
        return 200
    }
}
