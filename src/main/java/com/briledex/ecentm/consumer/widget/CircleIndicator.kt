/*
 * Sizes and draws a row of dots from the adapter count of the attached ViewPager. setViewPager
 * moves the page listener from the old pager to the new one. Every page selection re-measures and
 * redraws, so the filled dot follows the current item.
 */
package com.briledex.ecentm.consumer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * One dot per page of the ViewPager it follows; the current page's dot is filled white, the
 * others half transparent.
 */
class CircleIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var viewPager: ViewPager? = null
    private val radius = 4 * resources.displayMetrics.density
    private val gap = 8 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            requestLayout()
            invalidate()
        }
    }

    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager?.removeOnPageChangeListener(pageListener)
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(pageListener)
        requestLayout()
        invalidate()
    }

    private fun count() = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With 3 pages at density 2, the radius is 8 and the gap 16, so the width is 3 × 16 + 2 ×
        // 16 = 80 px plus padding; with no pages it is padding alone.
        val width = (count() * 2 * radius + maxOf(count() - 1, 0) * gap).toInt() + paddingLeft + paddingRight
        val height = (2 * radius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val count = count()
        // No pager, no adapter or an empty adapter draws nothing.
        if (count == 0) return
        val current = viewPager?.currentItem ?: 0
        // Centres the row in the view width; the first dot's centre sits one radius inside the
        // row's left edge.
        var x = (width - (count * 2 * radius + (count - 1) * gap)) / 2 + radius
        for (i in 0 until count) {
            paint.color = if (i == current) Color.WHITE else 0x80FFFFFF.toInt()
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += 2 * radius + gap
        }
    }
}
