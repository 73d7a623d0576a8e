/*
 * Shows bound bank cards as one section of a vlayout DelegateAdapter. Each row has a logo, a name,
 * a fixed card-type label, the card number and two buttons. The caller supplies the cards, the
 * LayoutHelper for this section and a Glide RequestManager for logos, then registers the unbind
 * and set-default callbacks. Rows only pass the clicked BankBean to those callbacks, so any change
 * to the list is left to the caller.
 */
package com.briledex.ecentm.consumer.core.card.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class CardListAdapter(private val list: List<BankBean>, private val mLayoutHelper: LayoutHelper, private val manager: RequestManager) : DelegateAdapter.Adapter<BaseRecyleHolder>() {


    private var context: Context? = null

    /**
     * This is optional: while it is null an unbind click does nothing, and because the click
     * lambda reads the field at click time, a listener set after binding still takes effect.
     */
    private var unBindListener: ((BankBean) -> Unit)? = null

    fun setOnUnBindListener(listener: (BankBean) -> Unit) {
        this.unBindListener = listener
    }

    private var setDefListener: ((BankBean) -> Unit)? = null

    fun setOnDefListener(listener: (BankBean) -> Unit) {
        this.setDefListener = listener
    }

    /**
     * DelegateAdapter asks each sub-adapter for its helper, so this section is laid out by the
     * helper passed in.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = mLayoutHelper

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_credit_card_list_item, parent, false)

        return BaseRecyleHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val data = list[position]

        loadImgUrlWithManager(holder.getView<ImageView>(R.id.img_BankList_url), manager, data.bankLogo)
        // A null bankName falls back to a fixed label rather than printing "null".
        holder.setText(R.id.tv_BankList_name, "${data.bankName ?: "储蓄卡"}")
        holder.setText(R.id.tv_BankList_CardNo, "信用卡")
        holder.setText(R.id.tv_BankList_CardNum, data.cardNo)

        holder.getView<SuperButton>(R.id.btn_unBind)?.apply {
            setOnClickListener { unBindListener?.invoke(data) }
        }

        holder.getView<SuperButton>(R.id.btn_setDef)?.apply {
            // An orderNum of "1" marks the default card. Both branches set the text, colour and
            // click listener because holders are recycled, and clearing the listener stops a
            // reused row from still firing setDefListener.
            if (data.orderNum == "1") {
                text = "默认"
                setTextColor(Color.WHITE)
                setOnClickListener(null)
            } else {
                text = "设为默认"
                setTextColor(Color.BLACK)
                setOnClickListener { setDefListener?.invoke(data) }
            }
        }
    }

}
