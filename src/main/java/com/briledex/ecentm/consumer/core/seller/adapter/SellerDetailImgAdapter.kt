/*
 * Shows a row of images from a list of URLs, loading each through the given Glide RequestManager.
 * Each bind loads one URL into the row's image view and makes taps call listener with that URL and
 * its position. No listener is required: taps before setOnListenner is called do nothing.
 */
package com.briledex.ecentm.consumer.core.seller.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class SellerDetailImgAdapter(private val list: List<String>,
                             private val requestManager: RequestManager)
    : RecyclerView.Adapter<BaseRecyleHolder>() {

    var listener: ((String, Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnListenner(listener: (String, Int) -> Unit) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val imgView = holder.getView(R.id.img) as ImageView?
        val url = list[position]
        // Uses the caller's RequestManager, so loading follows whatever lifecycle that manager is
        // tied to.
        imgView?.loadImgUrlWithManager(requestManager, url)
        // The position passed is the one captured at bind time, e.g. tapping the third image gives
        // index 2.
        holder.setOnClickListener(R.id.img, { listener?.invoke(url, position) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_show_img, parent, false)

        return BaseRecyleHolder(view)
    }
}
