/*
 * Lists seller type options by name and remembers which one was tapped. The selection starts as
 * the constructor's selectBean, changes on each click and is read back through getSelectBean. A
 * click also rebinds every row and then calls the listener with the chosen bean.
 */
package com.briledex.ecentm.consumer.core.seller

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import cn.com.selledex.sdk_libray.R

import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.model.pojo.UpSellerTypeBean

class UpSellerDialogAdapter constructor(
    private val list: List<UpSellerTypeBean>?,
    private var selectBean: UpSellerTypeBean? = null
) : RecyclerView.Adapter<BaseRecyleHolder>() {

    var listener: ((bean: UpSellerTypeBean) -> Unit)? = null
    override fun getItemCount(): Int {
        // A null list is treated as empty.
        return list?.size ?: 0
    }

    fun setOnListener(listener: ((bean: UpSellerTypeBean) -> Unit)?) {
        this.listener = listener
    }

    fun getSelectBean(): UpSellerTypeBean? {
        return selectBean
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val bean = list?.get(position)
        if (bean != null) {
            // The row view id comes from the imported sdk library R class, while
            // onCreateViewHolder inflates the app's own layout_item_pop.
            val textView = holder.getView<TextView>(R.id.content)
            textView?.text = bean.name
            textView?.setOnClickListener {
                selectBean = bean
                // The selection is stored before the rebind and the callback, so a listener that
                // calls getSelectBean sees the new bean.
                notifyDataSetChanged()
                listener?.invoke(bean)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(com.briledex.ecentm.consumer.R.layout.layout_item_pop, parent, false)
        return BaseRecyleHolder(view)
    }
}
