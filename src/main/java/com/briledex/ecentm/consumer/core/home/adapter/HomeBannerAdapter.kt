/*
 * Single-item vlayout delegate that hosts a RollPagerView carousel over a fixed list of banners.
 * The first bind builds one RollBannerAdapter, and later binds only notify it. Both paths then
 * attach that adapter to the bound pager and install a click handler that maps page index i to
 * list[i] for the listener set through setOnListener.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.rollviewpager.OnItemClickListener
import com.daotangbill.exlib.ui.rollviewpager.RollPagerView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BannerBean

class HomeBannerAdapter(
    private val list: List<BannerBean>,
    private val mLayoutHelper: LayoutHelper,
    private val manager: RequestManager
) :
    DelegateAdapter.Adapter<BaseRecyleHolder>() {
    private var listener: ((BannerBean) -> Unit)? = null
    /**
     * Created on the first bind and kept for the lifetime of this adapter.
     */
    private var adapter: RollBannerAdapter? = null
    fun setOnListener(listener: (BannerBean) -> Unit) {
        this.listener = listener
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val bannerView = holder.getView<RollPagerView?>(R.id.bannerView)

        if (adapter == null) {
            // A missing bannerView on the first bind throws, since the pager adapter is built with
            // the view.
            bannerView?:throw NullPointerException()
            adapter = RollBannerAdapter(bannerView, list, manager)
        } else {
            adapter?.notifyDataSetChanged()
        }
        // Attached on every bind, so a newly created holder view also gets the existing adapter.
        bannerView?.adapter = adapter
        bannerView?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(i: Int) {
                listener?.invoke(list[i])
            }
        })
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_autopager, parent, false)
        return BaseRecyleHolder(view)
    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 100
    }


}
