/*
 * Lists SettingBean entries in a plain RecyclerView, each shown as one SuperTextView with a
 * centered label and an icon on its left. Clicking an entry calls the callback set by
 * setOnItemClickListener, with that bean as receiver.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.IndicatorBean
import com.briledex.ecentm.consumer.model.pojo.SettingBean

class HomePopAdapter(private val list: List<SettingBean>) :
    RecyclerView.Adapter<BaseRecyleHolder>() {

    var context: Context? = null
    var listener: (SettingBean.() -> Unit)? = null
    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemClickListener(listener: SettingBean.() -> Unit) {
        this.listener = listener
    }

    var listenner: ((Int , IndicatorBean) -> Unit)? = null

    fun setOnListenner(listenner: (pos:Int , bean: IndicatorBean) -> Unit) {
        this.listenner = listenner
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        // The context is kept from the first parent seen, and later holders reuse it to load icon
        // drawables.
        if (context == null)
            context = parent.context
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_pop2, parent, false)
        return BaseRecyleHolder(inflate)
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val bean = list[position]
        val centerTv: SuperTextView? =
            holder.getView(R.id.content) as SuperTextView?
        centerTv?.setCenterString(bean.str)

        // The icon is set only once a context is known and the layout holds the text view;
        // bean.img is used as a drawable resource id.
        if (context != null && centerTv != null)
            centerTv?.setCenterTvDrawableLeft(context!!.resources.getDrawable(bean.img))

        holder.setOnClickListener(R.id.content) { listener?.invoke(bean) }
    }

}
