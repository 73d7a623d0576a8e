/*
 * Shows a header row followed by selectable StreamTypeBean rows, with at most one content row
 * checked. Position 0 always uses the title layout and is never bound, so list[0] supplies no
 * text, and every other position is a content row. A tap stores its position in selectNum, redraws
 * all rows, and then passes the bean to the callback set with setOnItemClickListener.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.com.selledex.sdk_libray.R
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.model.pojo.IndicatorBean
import com.briledex.ecentm.consumer.model.pojo.StreamTypeBean

class StreamPopTypeAdapter(private val list: List<StreamTypeBean>) :
    RecyclerView.Adapter<BaseRecyleHolder>() {
    var listener: ((StreamTypeBean) -> Unit)? = null
    fun setOnItemClickListener(listener: (StreamTypeBean) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount(): Int = list.size
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TITLE else CONTENT
    }

    var listenner: ((Int, IndicatorBean) -> Unit)? = null
    fun setOnListenner(listenner: (Int, IndicatorBean) -> Unit) {
        this.listenner = listenner
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        var holder: BaseRecyleHolder
        if (viewType == TITLE) {
            var view = LayoutInflater.from(parent.context)
                .inflate(com.briledex.ecentm.consumer.R.layout.layout_item_pop_title, parent, false)
            holder = BaseRecyleHolder(view)
        } else {
            var view = LayoutInflater.from(parent.context)
                .inflate(com.briledex.ecentm.consumer.R.layout.layout_item_pop3, parent, false)
            holder = BaseRecyleHolder(view)
        }
        return holder

    }

    /**
     * Starts at 0, the title position, so no content row is checked until the first tap.
     */
    private var selectNum = 0
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (position != 0) {
            val bean = list[position]
            holder.setText(R.id.content, bean.name)
            // Each bind recomputes the check from selectNum, so after a tap on position 3, row 3
            // is checked and rows 1, 2 and 4 are not.
            holder.setChecked(R.id.content, selectNum == position)
            holder.setOnClickListener(R.id.content) {
                selectNum = position
                // Redrawing every row clears the old check mark, because each rebound row compares
                // against the new selectNum.
                notifyDataSetChanged()
                listener?.invoke(bean)
            }
        }

    }

    private val TITLE = 100//标题
    private val CONTENT = 200//内容

}
