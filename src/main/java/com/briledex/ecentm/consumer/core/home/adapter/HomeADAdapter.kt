/*
 * Single-item vlayout delegate that shows one banner image across the full screen width. The bean
 * comes from the constructor and can be swapped through refresh, which rebinds the item. Binding
 * sizes the image, loads localImg when it is set and img otherwise through the shared Glide
 * RequestManager, and makes a tap on the root forward the bean to listener.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.utils.screenW
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class HomeADAdapter(
    bean: BannerBean?,
    private val manager: RequestManager,
    private val mLayoutHelper: LayoutHelper
) :
    DelegateAdapter.Adapter<BaseRecyleHolder>() {

    private var bean: BannerBean? = null
    var listener: ((BannerBean?) -> Unit)? = null

    init {
        this.bean = bean
    }

    fun setOnListener(listenner: (BannerBean?) -> Unit) {
        listener = listenner
    }

    fun refresh(bean:BannerBean?){
        this.bean = bean
        notifyDataSetChanged()
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // The nullable cast turns a missing view into null, and the safe calls below then skip it;
        // a view of another type would throw ClassCastException.
        val adImg = holder.getView(R.id.ad_img) as ImageView?
        adImg?.run {
            var params = layoutParams
            if (params != null) {
                // Full screen width with a 700:350 aspect ratio
                params.width = screenW()
                // Integer division truncates: a 1081 px screen gives 1081 * 350 / 700 = 540.
                params.height = params.width * 350 / 700
                LoggerPrinter.log(
                    Log.DEBUG,
                    null,
                    "ad_home_img_height===" + params.height
                )
                layoutParams = params
            }
        }
        // With a null bean both fields read as null, so the img branch runs with a null url.
        if (bean?.localImg == null) {
            adImg?.loadImgUrlWithManager(
                manager,
                bean?.img
            )
        } else {
            adImg?.loadImgUrlWithManager(
                manager,
                bean?.localImg
            )
        }
        holder.setOnClickListener(R.id.home_ad_root){
            // bean is read when the tap happens, so after refresh the new bean is passed even
            // before the item is rebound.
            listener?.invoke(bean)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_home_ad, parent, false)
        return BaseRecyleHolder(view)
    }

    override fun getItemCount(): Int {
        return 1
    }

    /**
     * The fixed type 400 keeps this item apart from HomeBannerAdapter's 100 when both share one
     * DelegateAdapter.
     */
    override fun getItemViewType(position: Int): Int {
        return 400
    }


}
