/*
 * Lists bank cards as single-choice checkboxes. selctBean holds the chosen card. A tap stores that
 * card, rebinds every row so only that one stays checked, and then reports it to the listener.
 * getSelect returns the current choice.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BankBean

class DrawCardListAdapter(
    private val list: List<BankBean>,
    private var selctBean: BankBean?
) : RecyclerView.Adapter<BaseRecyleHolder>() {

    override fun getItemCount() = list.size

    var listenner: ((BankBean) -> Unit)? = null

    fun setOnListenner(listenner: (BankBean) -> Unit) {
        this.listenner = listenner
    }

    fun getSelect(): BankBean? {
        return selctBean
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val data = list[position]

        // A row is checked when its card equals selctBean, so a starting selection that is not in
        // list leaves every box unchecked.
        holder.getView<CheckBox>(R.id.box)?.isChecked = (data == selctBean)
        holder.getView<CheckBox>(R.id.box)?.text = data.bankName + "(" + data.cardNo + ")"
        holder.getView<CheckBox>(R.id.box)?.setOnClickListener {
            selctBean = data
            // The full rebind clears the previous row's check mark before the listener runs.
            notifyDataSetChanged()
            listenner?.invoke(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_draw_gold, parent, false))
    }
}
