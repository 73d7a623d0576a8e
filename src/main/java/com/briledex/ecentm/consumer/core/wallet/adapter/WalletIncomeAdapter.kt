/*
 * Shows one income row whose text and dashboard gauge both reflect the gold value. The value comes
 * from the constructor and can be replaced through refresh, which stores it and rebinds the row.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.widget.dashboard.DashboardView

class WalletIncomeAdapter(private var gold: Int?, private val mLayoutHelper: LayoutHelper) :
    DelegateAdapter.Adapter<BaseRecyleHolder>() {

    override fun getItemCount(): Int = 1
    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    override fun getItemViewType(position: Int): Int {
        return 10
    }

    /**
     * Rebinding calls the dashboard's animated setter again with the new number and reformats the
     * income text.
     */
    fun refresh(i: Int) {
        gold = i
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        var view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_wallet_income, parent, false)
        return BaseRecyleHolder(view)
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // A null gold is shown as 0 in both the text and the gauge, so the row never binds an
        // empty value.
        holder.setText(R.id.income, StringUtils.formatPrice(gold ?: 0))
        val dashboard = holder.getView(R.id.dashboard) as DashboardView?
        dashboard?.setCreditValueWithAnim(gold ?: 0)
    }
}
