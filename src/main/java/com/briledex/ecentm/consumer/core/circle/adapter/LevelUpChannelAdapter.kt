/*
 * Shows channels as a single-choice list. selectPos, which starts at 0 unless given, marks the
 * chosen row. A tap sets selectPos, rebinds every row and then passes the channel to the optional
 * listener. getSelectBean reads the current choice, and returns null only when selectPos is
 * negative.
 */
package com.briledex.ecentm.consumer.core.circle.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox

import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.ChannelBean

class LevelUpChannelAdapter(private val list: List<ChannelBean>, private var selectPos: Int = 0) :
    RecyclerView.Adapter<BaseRecyleHolder>() {
    override fun getItemCount(): Int = list.size

    var listener: ((ChannelBean) -> Unit)? = null
    fun setOnListener(listenner: ((ChannelBean) -> Unit)?) {
        this.listener = listenner
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val channel = list[position]
        val box = holder.getView<CheckBox>(R.id.box)
        box?.isChecked = position == selectPos
        // The selected row shows channelImg and the other rows show channelImgf; a missing image
        // falls back to resource 0.
        if (position == selectPos) {
            holder.setImageResource(R.id.card_img, channel.channelImg ?: 0)
        } else {
            holder.setImageResource(R.id.card_img, channel.channelImgf ?: 0)
        }
        box?.text = channel.channelName
        // The position is captured at bind time. notifyDataSetChanged redraws every row, so the
        // previous row's checkbox and image switch back together.
        box?.setOnClickListener {
            selectPos = position
            notifyDataSetChanged()
            listener?.invoke(channel)
        }
    }

    fun getSelectBean(): ChannelBean? {
        return if (selectPos >= 0) list[selectPos] else {
            null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_item_level_up_channel,
                parent,
                false
            )
        )
    }


}
