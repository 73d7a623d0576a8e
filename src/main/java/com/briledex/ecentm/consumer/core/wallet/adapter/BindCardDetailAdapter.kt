/*
 * Shows a single bank card in a plain RecyclerView, using the same card layout as the bind-card
 * list. The count is always 1, and every bind draws whatever card data holds; refresh swaps that
 * card and rebinds. When data is null, the row is still inflated, but bindNor leaves its views
 * unfilled.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class BindCardDetailAdapter(
    private var data: BankBean?,
    private val manager: RequestManager
) :

        RecyclerView.Adapter<BaseRecyleHolder>() {

    var listenner: ((ChannelBean) -> Unit)? = null

    fun setOnListenner(listenner: (ChannelBean) -> Unit) {
        this.listenner = listenner
    }

    private val TYPE_NOR = 300

    /**
     * All rows share one view type, matching the single layout inflated in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_NOR
    }

    fun refresh(bankBean: BankBean?) {
        this.data = bankBean
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        bindNor(holder, data)
    }

    /**
     * Fills the logos, the bank name (defaulting to the savings label), the type label and the
     * card number, then picks the background, checking the debit flag before cardType X. Unlike
     * the list adapter, it leaves the secondary logo at full alpha.
     */
    private fun bindNor(holder: BaseRecyleHolder?, data: BankBean?) {
        data ?: return
        holder?.getView<ImageView>(R.id.bank_img)?.loadImgUrlWithManager(manager, data.bankLogo)
        holder?.getView<ImageView>(R.id.sub_img)?.loadImgUrlWithManager(manager, data.bankLogoSub)
        holder?.setText(R.id.bank_name, data.bankName ?: "储蓄卡")

        val cardTypeStr = when (data.cardType) {
            "C" -> "储蓄卡"
            else -> "信用卡"
        }

        holder?.setText(R.id.card_type, cardTypeStr)
        holder?.setText(R.id.bank_card, data.cardNo)

        val root = holder?.getView<View>(R.id.root)
        when {
            data.debit -> root?.setBackgroundResource(R.drawable.b_bg_debit_card)
            data.cardType == "X" -> root?.setBackgroundResource(R.drawable.b_bg_blue_card)
            else -> root?.setBackgroundResource(R.drawable.b_bg_save_card)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_bind_card, parent, false))
    }

    override fun getItemCount(): Int {
        return 1
    }
}
