/*
 * Builds a one-row vlayout section that holds a fixed heading and a horizontal strip of merchant
 * category tabs, one per UpSellerTypeBean. The outer adapter keeps a single IndicatorAdapter for
 * its lifetime and attaches it to the row's inner RecyclerView on each bind. It forwards the index
 * of the tab a user picks to the callback set by setOnListener. The inner adapter holds the only
 * selection state, one selected index, and redraws the old and new tabs when it moves.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.UpSellerTypeBean

class HomePagerTitleAdapter(private val mDataList: List<UpSellerTypeBean>,
                            private val mLayoutHelper: LayoutHelper
) : DelegateAdapter.Adapter<BaseRecyleHolder>() {


    /**
     * Captured in onCreateViewHolder, which runs before any bind, and used to build the inner
     * layout manager.
     */
    private var context: Context? = null

    var listener: ((Int ) ->Unit)? = null

    fun setOnListener(listener: (Int ) -> Unit){
        this.listener = listener
    }

    /**
     * Created once, so the selected tab survives rebinding of the outer row.
     */
    val adapter = IndicatorAdapter(mDataList)

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        holder.setText(R.id.title , "为你推荐")
        val recycle = holder.getView(R.id.recyle) as RecyclerView?
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recycle?.layoutManager = manager
        recycle?.adapter = adapter
        // The inner callback reads the outer listener field when a tab is picked, so setOnListener
        // may be called before or after binding.
        adapter.setOnListener { pos, _ -> listener?.invoke(pos)}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        context = parent.context
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_home_pager_title, parent, false)
        return BaseRecyleHolder(inflate)
    }


    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    override fun getItemCount(): Int {
        return 1
    }


    override fun getItemViewType(position: Int): Int {
        return 500
    }


    /**
     * desc : 商户分类指示器适配器
     */
    class IndicatorAdapter(private val list: List<UpSellerTypeBean>) :
        RecyclerView.Adapter<BaseRecyleHolder>() {

        /**
         * Index of the highlighted tab; 0 means the first tab counts as selected before any tap.
         */
        private var selectPos = 0

        var listener: ((Int , UpSellerTypeBean) -> Unit)? = null

        override fun getItemCount(): Int {
            return list.size
        }

        fun setOnListener(listener: (Int , UpSellerTypeBean) -> Unit){
            this.listener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_indicator_2, parent, false)
            return BaseRecyleHolder(inflate)
        }

        override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
            val bean = list[position]
            if (position == selectPos) {
                holder.setBackgroundRes(R.id.box_line, R.drawable.bg_gold_line)
            } else {
                holder.setBackgroundRes(R.id.box_line, R.drawable.bg_tran_line)
            }
            val checkBox: CheckBox? = holder.getView(R.id.box) as CheckBox?
            checkBox?.setOnCheckedChangeListener(null)
            checkBox?.setChecked(position == selectPos)
            checkBox?.setText(bean.name)
            checkBox?.setOnCheckedChangeListener { _, b ->
                if (b){
                    // Checking the already selected tab again is ignored, so the callback fires
                    // only on real changes.
                    if (selectPos == position) return@setOnCheckedChangeListener
                    val lastPos = selectPos

                    selectPos = position

                    // Example: with tab 0 selected, picking tab 2 rebinds rows 0 and 2, which
                    // moves the gold line and the checked state, then reports (2, bean).
                    notifyItemChanged(lastPos)
                    notifyItemChanged(position)
                    listener?.invoke(position , bean)
                }
            }
        }
    }

}
