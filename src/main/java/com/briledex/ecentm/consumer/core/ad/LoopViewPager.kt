package com.briledex.ecentm.consumer.core.ad

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * A ViewPager that turns to the next page every loop time, from the last back to the first.
 */
class LoopViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var loopTime = 0L
    private val next = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1) currentItem = (currentItem + 1) % count
            postDelayed(this, loopTime)
        }
    }

    /**
     * Milliseconds per page; 0 or less stops turning.
     */
    fun setLoopTime(time: Long) {
        loopTime = time
        removeCallbacks(next)
        if (time > 0) postDelayed(next, time)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
