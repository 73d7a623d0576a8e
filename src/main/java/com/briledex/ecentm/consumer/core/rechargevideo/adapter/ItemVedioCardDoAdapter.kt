/*
 * Binds a list of video-card price options into a vlayout DelegateAdapter section, drawing a
 * single placeholder row when the list is empty. Each row is a CheckBox: selectPos decides whether
 * it is checked, and color decides whether it is enabled. refreshColor changes color and rebinds
 * every row. A click while enabled stores the row's position as selectPos, rebinds so that only
 * that box is checked, and hands the item to the callback registered through setOnListener. Where
 * the section sits comes from the LayoutHelper given by the caller.
 */
package com.briledex.ecentm.consumer.core.rechargevideo.adapter

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.api.ItemVedioCardDoBean
import com.briledex.ecentm.consumer.utils.StringUtils

/**
 * The selectPos default of 0 starts the first option checked, and the color default of false keeps
 * every box disabled until refreshColor(true) is called.
 */
class ItemVedioCardDoAdapter(private val list: List<ItemVedioCardDoBean>,
                             private var selectPos: Int = 0, private var color: Boolean = false,
                             private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    override fun getItemCount(): Int {
        // An empty list still reports one item, so the empty-state row at position 0 is drawn.
        return if (list.isEmpty()) 1 else list.size
    }
    var listener: ((data: ItemVedioCardDoBean) -> Unit)? = null
    private var context: Context? = null
    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100
    override fun getItemViewType(position: Int): Int {
        // The type depends only on whether the list is empty, so every position in a non-empty
        // list shares the CheckBox layout.
        return if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT
    }
    fun setOnListener(listener: ((data: ItemVedioCardDoBean) -> Unit)) {
        this.listener = listener
    }

    fun refreshColor(color: Boolean){
        this.color = color
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {

        if (list.isNotEmpty()){
            val data = list[position]

            var box = holder.getView(R.id.box) as CheckBox?
            box?.isChecked = position == selectPos
            box?.isEnabled = color
            // The choice is forwarded only while color is true. The click records selectPos and
            // rebinds, so the checked state is set from selectPos at bind.
            box?.setOnClickListener {
                if (color) {
                    selectPos = position
                    notifyDataSetChanged()
                    listener?.invoke(data)
                }
            }
            // The label has two lines: the formatted price followed by 元, then the card name.
            val sBb = SpannableStringBuilder(StringUtils.formatPrice(data.videoCardPrice) + "元\n") //初始化构建器
            val span = RelativeSizeSpan(0.8f)//缩小字体
            val ss = SpannableString(data.videoCardName)
            // The span covers the whole name and shrinks it to 0.8 of the surrounding text size,
            // leaving the price line at full size.
            ss.setSpan(span,0, ss.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            sBb.append(ss)
            box?.text = sBb
        }else{
            holder.setText(R.id.tv_empty,"暂无可售商品")
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null)
            context = parent.context
        val viewHolder: BaseRecyleHolder
        if (viewType == TYPE_EMPTY){
            // The empty type inflates a separate layout that contains tv_empty, which is the view
            // onBindViewHolder fills in that case.
            viewHolder = BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_flow_recharge_empty, parent, false))
            return viewHolder
        }
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_phone_recharge_list, parent, false)
        viewHolder = BaseRecyleHolder(view)
        return viewHolder
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }
}
