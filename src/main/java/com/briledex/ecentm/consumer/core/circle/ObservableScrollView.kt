/*
 * Forwards each scroll change, after the ScrollView's own handling, to at most one listener; a
 * later setScrollViewListener call replaces it.
 */
package com.briledex.ecentm.consumer.core.circle

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that reports every scroll change: (view, x, y, oldX, oldY).
 */
class ObservableScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    private var scrollViewListener: ((ObservableScrollView, Int, Int, Int, Int) -> Unit)? = null

    fun setScrollViewListener(listener: (ObservableScrollView, Int, Int, Int, Int) -> Unit) {
        scrollViewListener = listener
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        // With no listener set, the change is simply dropped.
        scrollViewListener?.invoke(this, x, y, oldx, oldy)
    }
}
