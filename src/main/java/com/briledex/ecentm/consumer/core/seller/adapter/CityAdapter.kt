/*
 * Shows city names in a RecyclerView, with a single placeholder row when the list is empty. As
 * with the bank list, item count and view type are chosen by emptiness, so an empty list gives one
 * empty-layout row with a fixed message and no image. A non-empty list gives one row per city, and
 * taps call listener with that row's bean. showArrow switches a right-hand arrow icon on every
 * content row and triggers a rebind so the change appears at once.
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
import com.briledex.ecentm.consumer.core.seller.event.MerchantCitynameBean

class CityAdapter(private val list: List<MerchantCitynameBean>) : RecyclerView.Adapter<BaseRecyleHolder>() {

    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100

    var listener: ((MerchantCitynameBean) -> Unit)? = null
    private var context: Context? = null;
    private var showArrow = false

    override fun getItemCount(): Int {
        // Reports one item for an empty list so the placeholder row exists: 0 cities gives 1, 5
        // gives 5.
        return if (list.isEmpty()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT;
    }

    fun showArrow(show: Boolean) {
        this.showArrow = show
        // Rebinding all rows is what applies the new flag, because the icon is only set in
        // onBindViewHolder.
        notifyDataSetChanged()
    }

    fun setOnListener(listener: (MerchantCitynameBean) -> Unit) {
        this.listener = listener;
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {

        if (list.isNotEmpty()) {
            // Only reached for a non-empty list, where positions run from 0 to list.size - 1.
            val bean = list[position];
            holder.let {
                val rootView: SuperTextView? = it.getView(R.id.layout_root) as SuperTextView?
                rootView?.setCenterString(bean.simpleName)
                rootView?.setOnClickListener { listener?.invoke(bean) }

                // Both branches are needed because rows are recycled: clearing the icon keeps a
                // reused row from keeping an arrow after showArrow(false).
                if (showArrow) rootView?.setRightIcon(R.drawable.a_ic_arrow_right)
                else rootView?.setRightIcon(null)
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
