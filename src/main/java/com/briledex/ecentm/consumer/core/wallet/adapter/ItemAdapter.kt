/*
 * Renders each GoldBean as a wallet card row from the wallet_card layout. Each row shows the gold
 * amount passed through StringUtils.formatPrice and the goldName. The list is fixed at
 * construction, so the row count always equals its size.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.GoldBean
import com.briledex.ecentm.consumer.utils.StringUtils

internal class ItemAdapter(private val list: List<GoldBean>) : RecyclerView.Adapter<BaseRecyleHolder>() {

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        holder.setText(R.id.balance_gold, StringUtils.formatPrice(list[position].gold))
        holder.setText(R.id.balance_title, list[position].goldName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_wallet_card, parent, false)
        )
    }

    override fun getItemCount(): Int = list.size
}
