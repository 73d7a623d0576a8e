/*
 * Builds the pages of the looping banner pager, one image page per URL in list. Each page loads
 * its URL through the shared Glide RequestManager, and the page count comes from the list size.
 */
package com.briledex.ecentm.consumer.core.ad.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.ui.rollviewpager.RollPagerView
import com.daotangbill.exlib.ui.rollviewpager.adapter.LoopPagerAdapter
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class RollBannerAdapter(viewPager: RollPagerView, private val list: List<String>, private val manager: RequestManager) : LoopPagerAdapter(viewPager) {

    /**
     * Each page is a full-size LinearLayout. The image inside is stretched with FIT_XY, ignoring
     * its aspect ratio.
     */
    override fun getView(container: ViewGroup, position: Int): View {
        val layout = LinearLayout(container.context)
        layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val view = ImageView(container.context)
        // The position is used directly as an index into list, so it must stay within 0 until
        // getRealCount().
        view.loadImgUrlWithManager(manager,list[position])
        view.scaleType = ImageView.ScaleType.FIT_XY
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.addView(view)
        return layout
    }

    /**
     * This is the number of real pages, one per URL. An empty list yields zero pages.
     */
    override fun getRealCount() = list.size
}
