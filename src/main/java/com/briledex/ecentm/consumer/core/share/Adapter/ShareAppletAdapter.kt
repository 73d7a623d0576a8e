/*
 * Shows a fixed list of share items as RecyclerView rows built from one applet layout, with images
 * loaded through the Glide RequestManager the caller supplies. Each row's image URL is a server
 * prefix, picked by the "share.version" property, followed by the third comma-separated entry of
 * the item's imgs string. Rows without imgs show a bundled drawable. The callback set through
 * setOnListener is called with the row's item when its image is tapped.
 */
package com.briledex.ecentm.consumer.core.share.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class ShareAppletAdapter(
        private val list: List<ShareListBean.ItemData>,
        private val manager: RequestManager
) : RecyclerView.Adapter<BaseRecyleHolder>() {
    private var context: Context? = null
    private var listener: ((ShareListBean.ItemData) -> Unit)? = null
    fun setOnListener(listener: (ShareListBean.ItemData) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) context = parent.context
        return BaseRecyleHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_item_share_type_applet, parent, false)
        )
    }

    override fun getItemCount(): Int = list.size


    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val item = list[position]
        val share_img = holder.getView(R.id.share_img) as ImageView?
        val imgs = item.imgs
        imgs?.let {
            val split = it.split(",")
            // Needs at least three comma-separated parts: "a,b,c" gives "c", while "a,b" throws
            // IndexOutOfBoundsException.
            val imgurl = split[2]
            // Only the exact value "stable" picks oss.shareurl; any other value, null included,
            // falls back to oss.url.
            val shareImgServer =
                    if (PropertyUtils.getPropertiesByName("share.version") == "stable") PropertyUtils.getPropertiesByName("oss.shareurl")
                    else PropertyUtils.getPropertiesByName("oss.url")
            share_img?.loadImgUrlWithManager(manager, "$shareImgServer$imgurl")
        } ?: run {
            share_img?.setImageResource(R.drawable.self_qr_sample_2)
        }
        // A null title throws here. Titles over six characters are cut to six and get "...", so
        // "ABCDEFGH" becomes "ABCDEF...".
        var title = item.title!!
        if (title.length > 6) {
            title = title.substring(0, 6) + "..."
        }
        holder.setText(R.id.tv_title, title)

        // The listener is read when the tap happens, so a listener set after binding still gets
        // the click.
        share_img?.setOnClickListener { listener?.invoke(item) }
    }

    /**
     * All rows report the same view type, 100.
     */
    override fun getItemViewType(position: Int): Int = 100
}
