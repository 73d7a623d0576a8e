/*
 * Lists withdrawal records, each in one SuperTextView. Its icon and title reflect the record's
 * status, with the time below and the formatted amount on the right. Tapping a row passes its
 * record to the listener.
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

class DrawGoldStreamAdapter(
    private val list: List<StreamGoldBean>
) : RecyclerView.Adapter<BaseRecyleHolder>() {

    override fun getItemCount() = list.size

    var listenner: ((StreamGoldBean) -> Unit)? = null

    fun setOnListenner(listenner: (StreamGoldBean) -> Unit) {
        this.listenner = listenner
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val bean = list[position]
        holder.getView<SuperTextView>(R.id.content)?.let {
            // Only S, R and null are matched: S shows success, R failure and null pending. Any
            // other status leaves the icon and title that a recycled row had before.
            when (bean.status) {
                "S" -> {
                    it.setLeftIcon(R.drawable.a_ic_cashout_t)
                    it.setCenterTopString("提现成功")
                }

                "R" -> {
                    it.setLeftIcon(R.drawable.a_ic_cashout_f)
                    it.setCenterTopString("提现失败")
                }

                null -> {
                    it.setLeftIcon(R.drawable.a_ic_cashout_w)
                    it.setCenterTopString("提现处理中")
                }
            }
            // Time and amount are set whatever the status, the amount through
            // StringUtils.formatPrice.
            it.setCenterBottomString(bean.time)
            it.setRightString(StringUtils.formatPrice(bean.amount))
        }

        holder.setOnClickListener(R.id.content) {
            listenner?.invoke(bean)
        }
    }

    /**
     * Every row uses the same stream item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_stream_2, parent, false))
    }
}
