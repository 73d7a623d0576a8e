/*
 * Shows a single full-width, auto-rolling image banner as one block inside a vlayout
 * DelegateAdapter and passes a tapped banner's BannerBean to a listener. The image URLs in
 * listPath are handed to a RollBannerAdapter, which is created on the first bind and reused after
 * that. A tap index is looked up in listBanner, so the two lists are read as parallel.
 */
package com.briledex.ecentm.consumer.core.ad.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.rollviewpager.RollPagerView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BannerBean

class AdBannerAdapter(var context: Activity, private val listPath: List<String>, private val listBanner: List<BannerBean>, private val mLayoutHelper: LayoutHelper
                      , private val requestManager: RequestManager) : DelegateAdapter.Adapter<BaseRecyleHolder>() {
    /**
     * Created lazily on the first bind and kept, so later binds refresh the same pager adapter
     * instead of building a new one.
     */
    private var adapter: RollBannerAdapter? = null

    private var listener: ((BannerBean) -> Unit)? = null

    fun setOnListener(listener: (BannerBean) -> Unit) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val view = holder.getView<RollPagerView>(R.id.fullscreen_viewpager)
        when (adapter == null) {
            true -> {
                // A missing pager view in the inflated layout throws here, before any adapter is
                // created.
                view ?: throw NullPointerException()
                adapter = RollBannerAdapter(view, listPath, requestManager)
            }
            else -> adapter?.notifyDataSetChanged()
        }
        view?.setAdapter(adapter)
        view?.setOnItemClickListener {
            // The clicked page index is used directly on listBanner, so listBanner needs at least
            // as many entries as listPath or a tap throws.
            listener?.invoke(listBanner[it])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_fullscreen_autopager, parent, false)
        return BaseRecyleHolder(view)
    }

    override fun onCreateLayoutHelper() = mLayoutHelper

    /**
     * One item means the whole banner is a single row in the delegate layout.
     */
    override fun getItemCount() = 1

    override fun getItemViewType(position: Int) = 100
}
