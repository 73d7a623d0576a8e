/*
 * Lists StreamGoldBean entries in the stream_3 row layout, each showing profitName, time and the
 * formatted amount followed by the yuan sign. A caller registers one click callback through
 * setOnListenner or the public listenner property. Tapping a row's title view passes that row's
 * bean to the callback.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.StreamGoldBean
import com.briledex.ecentm.consumer.utils.StringUtils

class RefundGoldListAdapter(private val list: List<StreamGoldBean>) : RecyclerView.Adapter<BaseRecyleHolder>() {

    override fun getItemCount(): Int = list.size

    /**
     * The callback is read when a row is tapped, not when it is bound, so a callback set after
     * binding still fires. While it is null, taps do nothing.
     */
    var listenner: ((StreamGoldBean) -> Unit)? = null
    fun setOnListenner(listenner: ((StreamGoldBean) -> Unit)) {
        this.listenner = listenner
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val item = list[position]
        val view = holder.getView<SuperTextView>(R.id.title)
        view?.setCenterTopString(item.profitName)
        view?.setCenterBottomString(item.time)
        view?.setRightString(StringUtils.formatPrice(item.amount) + "元")
        holder.setOnClickListener(R.id.title) { listenner?.invoke(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val from = LayoutInflater.from(parent.context)
        val itemView = from.inflate(R.layout.layout_item_stream_3, parent, false)
        return BaseRecyleHolder(
            itemView
        )
    }
}
