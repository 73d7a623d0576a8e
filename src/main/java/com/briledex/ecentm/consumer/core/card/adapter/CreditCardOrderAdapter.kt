/*
 * Lists credit card application orders, showing the applicant's name, masked phone and ID numbers
 * and a bank image. Taps on the auth view go to the listener with action code 1. The context saved
 * when the first view is created supplies Glide during binding, as in the other credit card
 * adapter.
 */
package com.briledex.ecentm.consumer.core.card.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.utils.safe
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.CreditCardBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class CreditCardOrderAdapter(private val list: List<CreditCardBean.ApplyOrderInfo>)
    : RecyclerView.Adapter<BaseRecyleHolder>() {


    private var context: Context? = null

    private var listener: ((CreditCardBean.ApplyOrderInfo, Int) -> Unit)? = null

    fun setOnListener(listener: (CreditCardBean.ApplyOrderInfo, Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_credit_card_order, parent, false)

        return BaseRecyleHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val data = list[position]

        holder.setText(R.id.tv_RealName, "${data.applyRealName}")
        holder.setText(R.id.tv_Phone, "手机：${data.applyPhoneNo}")
        holder.setText(R.id.tv_IDCardNo, "身份证：${data.applyIdCardNo}")
        // Mask the phone and ID numbers; too-short values keep the plain text above
        safe {
            // For example, the phone 13812345678 becomes 138****5678, keeping the first 3
            // characters and everything from index 7. An 18-character ID keeps its first 6 and
            // last 4 characters around the stars.
            holder.setText(R.id.tv_Phone, "手机：${data.applyPhoneNo?.substring(0, 3)}" +
                    "****" +
                    "${data.applyPhoneNo?.substring(7)}")
            holder.setText(R.id.tv_IDCardNo, "身份证：${data.applyIdCardNo?.substring(0, 6)}" +
                    "****" +
                    "${data.applyIdCardNo?.substring(data.applyIdCardNo?.length!! - 4)}")
        }
        loadImgUrlWithManager(holder.getView<ImageView>(R.id.img_itemUrl), Glide.with(context!!), data.bankClass)
        holder.setOnClickListener(R.id.auth) {
            listener?.invoke(data, 1)
        }
    }

    /**
     * The view type is the constant 100, so every order row uses the same holder layout.
     */
    override fun getItemViewType(position: Int): Int {
        return 100
    }
}
