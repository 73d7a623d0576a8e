package com.briledex.ecentm.consumer.widget

import android.support.v4.view.ViewPager
import android.view.View

/**
 * The current page at full size; neighbours shrink to [MIN_SCALE] one page away.
 */
class ScalePageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - minOf(Math.abs(position), 1f))
        page.scaleX = scale
        page.scaleY = scale
    }

    companion object {
        private const val MIN_SCALE = 0.85f
    }
}
