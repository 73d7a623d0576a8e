/*
 * Shows bank names in a RecyclerView, with a single placeholder row when the list is empty.
 * getItemCount and getItemViewType both decide by whether the list is empty. An empty list
 * therefore yields one row of the empty type, which onCreateViewHolder inflates from the empty
 * layout and onBindViewHolder fills with a fixed message and no image. Otherwise each row shows
 * one bank name and passes taps to listener with that row's bean.
 */
package com.briledex.ecentm.consumer.core.seller.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.seller.event.MerchantBanknameBean

class BankAdapter(private val list: List<MerchantBanknameBean>) : RecyclerView.Adapter<BaseRecyleHolder>() {

    /**
     * The two type ids only need to differ from each other; onCreateViewHolder compares against
     * TYPE_EMPTY alone.
     */
    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100

    var listener: ((MerchantBanknameBean) -> Unit)? = null
    private var context: Context? = null;

    override fun getItemCount(): Int {
        // An empty list still counts one item so the placeholder is drawn: 0 banks gives 1, 3
        // banks gives 3.
        return if (list.isEmpty()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on emptiness, so position is not used and all rows share one type.
        return if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT;
    }

    fun setOnListener(listener: (MerchantBanknameBean) -> Unit) {
        this.listener = listener;
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {

        if (list.isNotEmpty()) {
            val bean = list[position];
            holder.let {
                val rootView: SuperTextView? = it.getView(R.id.layout_root) as SuperTextView?
                rootView?.setCenterString(bean.bankName)
                // The closure captures this bind's bean, so a recycled view is re-pointed at its
                // new bean on every bind.
                rootView?.setOnClickListener { listener?.invoke(bean) }
            }
        } else {
            //隐藏图片。只显示文本
            val img: View? = holder.getView(R.id.img_empty)
            img?.visibility = View.GONE
            holder.setText(R.id.tv_empty, "没有记录")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        val holder: BaseRecyleHolder
        if (viewType == TYPE_EMPTY) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_empty, parent, false)
            holder = BaseRecyleHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_single, parent, false)
            holder = BaseRecyleHolder(view)
        }
        return holder
    }
}
