/*
 * Renders a list of StreamGoldBean records as rows, each built from a single SuperTextView whose
 * left icon, top and bottom text, and right amount come from one record. A caller registers a
 * click callback through setOnListener, and tapping a row hands that row's record back to it. The
 * list is read by position and is never changed here.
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

class StreamGoldAdapter(private val list: List<StreamGoldBean>) :
    RecyclerView.Adapter<BaseRecyleHolder>() {
    var listener: ((StreamGoldBean) -> Unit)? = null
    fun setOnListener(listener: (StreamGoldBean) -> Unit) {
        this.listener = listener
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val item = list[position]
        // The cast is nullable, so a row layout without this view binds nothing instead of
        // throwing.
        var title = holder.getView(R.id.title) as SuperTextView?
        when (item.type) {
            "c"//提现
            -> {
                // Only type "c" picks its icon by status: "S" and "F" each get their own icon, and
                // any other status, including null, falls to the third.
                if (item.status == "S") {//成功
                    title?.setLeftIcon(R.drawable.a_ic_cashout_t)
                } else if (item.status == "F") {
                    title?.setLeftIcon(R.drawable.a_ic_cashout_f)
                } else {
                    title?.setLeftIcon(R.drawable.a_ic_cashout_w)
                }
            }
            else -> {
                title?.setLeftIcon(R.drawable.b_ic_pay_back_t)
                title?.setCenterTopString(item.profitName)
            }
        }
        title?.setCenterTopString(item.profitName)
        title?.setCenterBottomString(item.time ?: "")
        title?.setRightString(StringUtils.formatPrice(item.amount))
        // The callback is read when the row is tapped, not at bind time, so a listener set after
        // binding still receives the record.
        title?.setOnClickListener { if (this@StreamGoldAdapter.listener != null) listener!!.invoke(item) }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        var view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_stream, parent, false)
        return BaseRecyleHolder(view)
    }

    override fun getItemCount(): Int = list.size
}
