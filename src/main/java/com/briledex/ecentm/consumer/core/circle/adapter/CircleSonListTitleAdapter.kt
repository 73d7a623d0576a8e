/*
 * A one-row header above the direct-team list that shows a title and a member count. Callers
 * change the count and title through refreshSum and refreshTitle. Both methods rebind row 0. Taps
 * on its three title views report 0, 1 or 2 to the title listener.
 */
package com.briledex.ecentm.consumer.core.circle.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R

/**
 *
 * @Description:     圈子直系团队标题适配器
 *
 */
class CircleSonListTitleAdapter(
    private var sum: Int,
    private val layoutHelper: LayoutHelper
) :
    DelegateAdapter.Adapter<BaseRecyleHolder>() {

    /**
     * A null or blank value, or "全部成员", falls back to the default title.
     */
    private var name: String? = null //统计名称
    private var titleListener: ((type: Int) -> Unit)? = null

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    fun setOnTitleListener(titleListener: ((type: Int) -> Unit)?) {
        this.titleListener = titleListener
    }

    //刷新直系团队人数
    fun refreshSum(integer: Int?) {
        // A null count shows as 0.
        sum = integer ?: 0
        notifyItemChanged(0)
    }

    //刷新直系团队界面统计标题
    fun refreshTitle(level: String?) {
        this.name = level
        notifyItemChanged(0)
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        bindTitleType(holder)
    }

    private fun bindTitleType(holder: BaseRecyleHolder?) {
        val son_name =
            if (name != "全部成员" && name?.isNotBlank() == true) name else "我的小伙伴"
        holder?.setText(R.id.son_name_title, son_name + "（${sum}）")
            ?.setOnClickListener(R.id.son_name_title) { titleListener?.invoke(0) }
            ?.setOnClickListener(R.id.son_lv_title) { titleListener?.invoke(1) }
            ?.setOnClickListener(R.id.grandson_num_title) { titleListener?.invoke(2) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_circle_sonlist_title, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // Always exactly one row, so the updates always target position 0.
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 100
    }
}
