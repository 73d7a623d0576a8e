package com.briledex.ecentm.consumer.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * A ViewPager narrower than its parent, whose neighbouring pages show beside it because the
 * parent does not clip. A tap on such a neighbour makes it the current page.
 */
class ClipViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> downX = ev.rawX
            MotionEvent.ACTION_UP -> if (Math.abs(ev.rawX - downX) < touchSlop) selectTapped(ev.rawX)
        }
        return super.onTouchEvent(ev)
    }

    private fun selectTapped(rawX: Float) {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val pageWidth = width + pageMargin
        if (pageWidth <= 0) return
        val offset = Math.floor(((rawX - location[0]) / pageWidth).toDouble()).toInt()
        val target = currentItem + offset
        if (offset != 0 && target >= 0 && target < (adapter?.count ?: 0)) currentItem = target
    }
}
