/*
 * Supplies a single empty row, full width and 60dp high, to a vlayout DelegateAdapter, laid out by
 * the helper passed in.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder

/**
 * One empty row that ends a list, so its last item is not stuck to the bottom edge.
 */
class FootAdapter(private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    override fun getItemViewType(position: Int): Int {
        return 997
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        // 60 density-independent pixels: a density of 3.0 gives 180 pixels.
        val height = (60 * parent.resources.displayMetrics.density).toInt()
        return BaseRecyleHolder(View(parent.context).apply {
            layoutParams = VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        })
    }

    /**
     * Nothing to bind, because the row has no content.
     */
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    override fun getItemCount(): Int {
        // There is always exactly one row, whatever else the list holds.
        return 1
    }
}
