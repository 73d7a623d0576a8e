/*
 * Shows each share item as a title over a single image, which is fetched through the given
 * RequestManager. When the item has no image, a bundled sample drawable is shown instead. Only a
 * tap on the image reaches the listener, which receives the item.
 */
package com.briledex.ecentm.consumer.core.share.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.PropertyUtils

class ShareType12ItemAdapter(private val list: List<ShareListBean.ItemData>, private val manager: RequestManager): RecyclerView.Adapter<BaseRecyleHolder>() {

    private var context:Context?=null
    private var listener:((ShareListBean.ItemData)->Unit)?=null

    fun setOnListener(listener:(ShareListBean.ItemData)->Unit){
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        return 100
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context==null){
            context = parent.context
        }
        return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_share_type12, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val data = list[position]
        // A missing image view makes the image loading, the placeholder and the click handler
        // below do nothing.
        val img = holder.getView(R.id.shareerweima) as ImageView?
        if (data.imgs!=null){
            // only the first image of the comma-separated list is shown
            data.imgs = data.imgs?.split(",")?.get(0)

            // The same property lookup decides the URL base: oss.shareurl when share.version is
            // "stable", else oss.url.
            val imgurl = if (PropertyUtils.getPropertiesByName("share.version") == "stable")
                PropertyUtils.getPropertiesByName("oss.shareurl") else PropertyUtils.getPropertiesByName("oss.url")
            img?.loadImgUrlWithManager(manager, (imgurl + data.imgs))
        }else{
            // The placeholder also replaces whatever a recycled holder showed before.
            img?.setImageResource(R.drawable.self_qr_sample_2)
        }
        // The cut is written into the bean. Titles longer than 8 characters become 8 characters
        // plus "...", and a rebind leaves that result unchanged.
        if ((data.title?.length ?: 0)>8) {
            data.title = data.title?.substring(0,8)+"..."
        }
        holder.setText(R.id.tv_title,data.title)
        // This is the only click target, so taps elsewhere on the row are not reported.
        img?.setOnClickListener(View.OnClickListener {
                listener?.invoke(data)
        })
    }



}
