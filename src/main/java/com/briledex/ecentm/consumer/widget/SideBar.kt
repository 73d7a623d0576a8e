package com.briledex.ecentm.consumer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * The A–Z (and #) index beside a contact list. Touching or sliding over a letter reports it
 * once per change and shows it large in the given text view until the finger lifts.
 */
class SideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var listener: ((String) -> Unit)? = null
    private var textView: TextView? = null
    private var choose = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setTextView(textView: TextView?) {
        this.textView = textView
    }

    fun setOnTouchingLetterChangedListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val itemHeight = height.toFloat() / LETTERS.size
        LETTERS.forEachIndexed { i, letter ->
            paint.color = if (i == choose) Color.RED else Color.GRAY
            canvas.drawText(letter, width / 2f, itemHeight * i + itemHeight / 2 + paint.textSize / 3, paint)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val index = (event.y / height * LETTERS.size).toInt()
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            choose = -1
            textView?.visibility = INVISIBLE
        } else if (index != choose && index in LETTERS.indices) {
            choose = index
            listener?.invoke(LETTERS[index])
            textView?.text = LETTERS[index]
            textView?.visibility = VISIBLE
        }
        invalidate()
        return true
    }

    companion object {
        private val LETTERS = ('A'..'Z').map { it.toString() } + "#"
    }
}
