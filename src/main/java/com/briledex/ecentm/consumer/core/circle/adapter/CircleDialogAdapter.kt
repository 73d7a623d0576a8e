/*
 * Lists UpSellerTypeBean names and reports taps. Clicking an item's text stores that item as
 * selectBean, rebinds all rows and then calls the listener set by setOnListener. The list may be
 * null, in which case the adapter shows no rows. An initial selection can be passed in at
 * construction.
 */
package com.briledex.ecentm.consumer.core.circle.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import cn.com.selledex.sdk_libray.R

import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.model.pojo.UpSellerTypeBean

class CircleDialogAdapter(private val list: List<UpSellerTypeBean>?, selectBean: UpSellerTypeBean? = null) : RecyclerView.Adapter<BaseRecyleHolder>() {

    /**
     * Only the adapter can change this value. Outside code reads the last tapped bean or, before
     * any tap, the constructor's value.
     */
    var selectBean: UpSellerTypeBean? = selectBean
        private set

    override fun getItemCount(): Int = list?.size ?: 0

    var listener: ((UpSellerTypeBean) -> Unit)? = null

    fun setOnListener(listenner: ((UpSellerTypeBean) -> Unit)?) {
        this.listener = listenner
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // A row whose bean is null is left unbound.
        list?.get(position)?.let { bean ->
            val tvContent = holder.getView(R.id.content) as TextView?
            tvContent?.text = bean.name
            tvContent?.setOnClickListener {
                selectBean = bean
                notifyDataSetChanged()
                listener?.invoke(bean)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        // The layout comes from the app's R class, while the text view id comes from the SDK
        // library's R imported above.
        val root = LayoutInflater.from(parent.context).inflate(com.briledex.ecentm.consumer.R.layout.layout_item_pop_4, parent, false)
        return BaseRecyleHolder(root)
    }
}
