/*
 * Supplies pages for a looping RollPagerView banner. getRealCount reports how many BannerBean
 * entries there are. getView builds a new full-size container for each page, holding a
 * center-cropped image loaded from that entry's img through the shared RequestManager.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.ui.rollviewpager.RollPagerView
import com.daotangbill.exlib.ui.rollviewpager.adapter.LoopPagerAdapter
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class RollBannerAdapter(viewPager: RollPagerView, private val list: List<BannerBean>, private val manager: RequestManager) : LoopPagerAdapter(viewPager) {

    override fun getView(container: ViewGroup, position: Int): View {
        // The image is wrapped in a LinearLayout that fills the page, so the page view itself
        // always matches the pager's size.
        val layout = LinearLayout(container.context)
        layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val view = ImageView(container.context)
        view.loadImgUrlWithManager(manager, list[position].img)
        // Center crop fills the page and trims the overflow, so banners with different aspect
        // ratios cover the same area.
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.addView(view)
        return layout
    }

    override fun getRealCount(): Int = list.size
}
