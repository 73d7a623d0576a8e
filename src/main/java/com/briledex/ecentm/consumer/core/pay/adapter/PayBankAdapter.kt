/*
 * Lists the user's bank cards from list and adds one extra "add card" row after them.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all treat position == list.size as that
 * add row, so the three must stay in step. Card rows load their logos through the given Glide
 * RequestManager and report taps through listenner, while the add row calls addListener. refresh
 * stores bankBean and rebinds every row, but binding does not read it.
 */
package com.briledex.ecentm.consumer.core.pay.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class PayBankAdapter(private val list : List<BankBean>, private var bankBean: BankBean? = null, private val manager: RequestManager): RecyclerView.Adapter<BaseRecyleHolder>() {

    var listenner :((BankBean)->Unit)? = null
    var addListener :(()->Unit)? = null
    private val TYPE_ADD = 200
    private val TYPE_NOR = 300
    fun setOnListenner(listenner : (BankBean)->Unit){
        this.listenner = listenner
    }
    fun setOnAddListener(addListener : (()->Unit)?){
        this.addListener = addListener
    }

    override fun getItemViewType(position: Int): Int {
        // For example, with two cards, positions 0 and 1 get TYPE_NOR and position 2 gets
        // TYPE_ADD.
        if (position == list.size){
            return TYPE_ADD
        }else{
            return TYPE_NOR
        }
    }

    override fun getItemCount(): Int {
        // The extra 1 is the add row, so an empty list still shows one row.
        return list.size + 1
    }

    fun refresh(bankBean: BankBean?){
        this.bankBean = bankBean
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (position == list.size){
            bindAdd(holder)
        }else{
            bindNor(holder,list[position])

        }
    }

    /**
     * A tap is ignored when addListener is null.
     */
    private fun bindAdd(holder: BaseRecyleHolder?) {
        holder?.setOnClickListener(R.id.add_bank){
            addListener?.invoke()
        }
    }

    /**
     * A null card binds nothing; a missing bankName falls back to a fixed default label, and
     * card_type always gets the same fixed text whatever the card.
     */
    private fun bindNor(holder : BaseRecyleHolder?, data : BankBean?){
        if (data == null)return
        val pic = holder?.getView(R.id.bank_img) as? ImageView
        pic?.let {
            it.loadImgUrlWithManager(manager,data.bankLogo)
        }
        val sub = holder?.getView(R.id.sub_img) as? ImageView
        sub?.let {
            it.loadImgUrlWithManager(manager,data.bankLogoSub)
        }
        // imageAlpha runs from 0 to 255, so 25 draws the sub logo very faint behind the main one.
        sub?.imageAlpha = 25
        holder?.setText(R.id.bank_name,data.bankName ?: "储蓄卡")
        holder?.setText(R.id.card_type,"信用卡")
        holder?.setText(R.id.card_num_last,data.cardNo)
        holder?.setOnClickListener(R.id.card_content){
            listenner?.invoke(data)
        }
    }

    /**
     * viewType comes from getItemViewType, and anything other than TYPE_ADD inflates the card row
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (viewType == TYPE_ADD){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_bind_card_add,parent,false)
            return BaseRecyleHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_bind_card,parent,false)
            return BaseRecyleHolder(view)
        }
    }

}
