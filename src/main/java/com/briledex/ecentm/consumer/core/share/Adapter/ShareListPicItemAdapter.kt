/*
 * Binds share items to cards that each show a title, time, count, text and up to three images,
 * built from a list that is held by reference and not copied. onBindViewHolder cuts the text down,
 * fetches the images through the given Glide RequestManager, and labels the two action buttons by
 * the constructor's type. Every click goes to one listener with a code that says which part of the
 * card was tapped.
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
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.PropertyUtils

class ShareListPicItemAdapter(private val list: List<ShareListBean.ItemData>, private val manager: RequestManager,private val type:Int):
        RecyclerView.Adapter<BaseRecyleHolder>() {

    private var context:Context?=null
    /**
     * Called with the tapped item and a code: 0 for the card, 1 for saveImgText, 2 for
     * shareTextText.
     */
    private var listener:((ShareListBean.ItemData,Int)->Unit)?=null

    /**
     * Can be set after rows are bound, because each click handler reads this field at click time;
     * while it is null, clicks do nothing.
     */
    fun setOnListener(listener:(ShareListBean.ItemData,Int)->Unit){
        this.listener = listener
    }

    /**
     * Returns one constant for every position, so all rows share one view type and one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return 100
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context==null){
            context = parent.context
        }
        return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_share_type34, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val data = list[position]
        // Writes the shortened title back into the bean. A rebind of a 23-character result ("20
        // chars..." form) cuts it to the same 20 characters plus "..." again, so the text stays
        // stable.
        if ((data.title?.length ?: 0)>20) {
            data.title = data.title?.substring(0,20)+"..."
        }
        holder.setText(R.id.tv_title,data.title)
        holder.setText(R.id.share_time,data.mdfyTime)
        holder.setText(R.id.share_num,data.counts.toString())
        holder.setText(R.id.share_text,data.content)
        // Holders are recycled, so all three images are cleared with resource 0 first; otherwise a
        // row with fewer images would keep pictures from the row it last showed.
        val img01 = holder.getView(R.id.img_01) as ImageView?
        val img02 = holder.getView(R.id.img_02) as ImageView?
        val img03 = holder.getView(R.id.img_03) as ImageView?
        img01?.setImageResource(0)
        img02?.setImageResource(0)
        img03?.setImageResource(0)
        // When imgs is null, all three image views stay blank.
        if (data.imgs != null) {
            val str = data.imgs
            val split = str?.split(",")
            // Example: "a.jpg,b.jpg" splits into two entries, so img01 and img02 are loaded and
            // img03 stays cleared.
            val size = split?.size!!
            // The base URL comes from a property: the oss.shareurl value when share.version is
            // "stable", otherwise oss.url. Each split entry is appended to this base as it stands.
            val imgurl = if (PropertyUtils.getPropertiesByName("share.version") == "stable")
                PropertyUtils.getPropertiesByName("oss.shareurl") else PropertyUtils.getPropertiesByName("oss.url")
            if (size>0&&split?.getOrNull(0)!=null)
            img01?.loadImgUrlWithManager(manager, imgurl+split?.get(0))
            if (size>1&&split?.getOrNull(1)!=null)
            img02?.loadImgUrlWithManager(manager, imgurl+split?.get(1))
            if (size>2&&split?.getOrNull(2)!=null)
            img03?.loadImgUrlWithManager(manager, imgurl+split?.get(2))
        }
        // Types 3, 4 and 5 relabel the two action buttons; any other type leaves the labels from
        // the layout.
        when(type){
            3->{
                holder.setText(R.id.saveImgText, "保存所有图片")
                holder.setText(R.id.shareTextText, "复制文案")
            }
            4->{
                holder.setText(R.id.saveImgText, "跳转网盘链接")
                holder.setText(R.id.shareTextText, "复制提取码")
            }
            5->{
                holder.setText(R.id.saveImgText, "新闻详情")
                holder.setText(R.id.shareTextText, "分享新闻")
            }
        }
        // The handlers are set again on every bind, so each one captures the item now in this row.
        holder.setOnClickListener(R.id.card_root) {
            listener?.invoke(data,0)
        }

        holder.setOnClickListener(R.id.saveImgText) {
            listener?.invoke(data,1)
        }

        holder.setOnClickListener(R.id.shareTextText) {
            listener?.invoke(data,2)
        }
    }
}
