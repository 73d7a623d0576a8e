package com.briledex.ecentm.consumer.widget

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import java.util.ArrayDeque

/**
 * A PagerAdapter that builds pages like a list adapter: a page the pager drops is kept and
 * offered to [getView] again as its view.
 */
abstract class RecyclingPagerAdapter : PagerAdapter() {
    private val recycled = ArrayDeque<View>()

    abstract fun getView(position: Int, view: View?, container: ViewGroup): View

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getView(position, recycled.poll(), container)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
        recycled.add(view)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
