/*
 * Lists credit card products in a plain RecyclerView, each row showing a bank name, a remark and
 * an image, and reports two kinds of taps to one listener together with an action code. The
 * context captured in onCreateViewHolder is used in onBindViewHolder to get a Glide
 * RequestManager, which relies on RecyclerView always creating a holder before it binds one.
 */
package com.briledex.ecentm.consumer.core.card.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.CreditCardBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class CreditCardAdapter(private val list: List<CreditCardBean.CardData>)
    : RecyclerView.Adapter<BaseRecyleHolder>() {

    private var context: Context? = null

    private var listener: ((CreditCardBean.CardData, Int) -> Unit)? = null

    fun setOnListener(listener: (CreditCardBean.CardData, Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_credit_card, parent, false)

        return BaseRecyleHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val data = list[position]

        holder.setText(R.id.tv_title, data.bankName)
        holder.setText(R.id.tv_itemKeyword, data.bankRemark)
        // The image address is taken from bankClass.
        loadImgUrlWithManager(holder.getView<ImageView>(R.id.img_itemUrl), Glide.with(context!!), data.bankClass)

        // The action code is 1 for the auth view and 2 for the user_material view, and the
        // listener tells the two apart only by this number.
        holder.setOnClickListener(R.id.auth) {
            listener?.invoke(data, 1)
        }
        holder.setOnClickListener(R.id.user_material) {
            listener?.invoke(data, 2)
        }
    }

    /**
     * Every row reports type 100, and onCreateViewHolder ignores viewType, so all rows share one
     * kind of holder.
     */
    override fun getItemViewType(position: Int): Int {
        return 100
    }
}
