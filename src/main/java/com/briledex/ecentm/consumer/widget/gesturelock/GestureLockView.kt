package com.briledex.ecentm.consumer.widget.gesturelock

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.briledex.ecentm.consumer.widget.gesturelock.listener.GestureEventListener
import com.briledex.ecentm.consumer.widget.gesturelock.listener.GesturePasswordSettingListener

/**
 * A 3×3 gesture lock. A pattern is the order of the points touched (0–8, row by row), kept per
 * id in this view's preferences. With a pattern kept, each gesture is checked against it
 * ([GestureEventListener]); without one, a gesture is entered and then confirmed
 * ([GesturePasswordSettingListener]) before it is kept. The last gesture stays drawn, red when
 * wrong, until [resetView] or the next touch.
 */
class GestureLockView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val prefs = context.getSharedPreferences("gesture_lock", Context.MODE_PRIVATE)
    private var preferenceId = ""
    private var firstInput: String? = null
    private val selected = mutableListOf<Int>()
    private var touchX = 0f
    private var touchY = 0f
    private var drawing = false
    private var wrong = false
    private var settingListener: GesturePasswordSettingListener? = null
    private var eventListener: GestureEventListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 3 * resources.displayMetrics.density }

    fun setmPrferenceId(id: String) {
        preferenceId = id
        firstInput = null
    }

    val isSetPassword: Boolean
        get() = prefs.contains(preferenceId)

    /** The kept pattern, null when none is kept; setting null forgets it. */
    var password: String?
        get() = prefs.getString(preferenceId, null)
        set(value) = prefs.edit().putString(preferenceId, value).apply()

    /**
     * Forgets the kept pattern and any first entry waiting for confirmation.
     */
    fun removePassword() {
        prefs.edit().remove(preferenceId).apply()
        firstInput = null
    }

    fun resetView() {
        selected.clear()
        drawing = false
        wrong = false
        invalidate()
    }

    fun setGesturePasswordSettingListener(listener: GesturePasswordSettingListener?) {
        settingListener = listener
    }

    fun setGestureEventListener(listener: GestureEventListener?) {
        eventListener = listener
    }

    private fun cell() = minOf(width, height) / 3f

    private fun centerX(i: Int) = (width - 3 * cell()) / 2 + cell() * (i % 3 + 0.5f)

    private fun centerY(i: Int) = (height - 3 * cell()) / 2 + cell() * (i / 3 + 0.5f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(size, resolveSize(size, heightMeasureSpec))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchX = event.x
        touchY = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                resetView()
                drawing = true
                touchPoint()
            }
            MotionEvent.ACTION_MOVE -> touchPoint()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                drawing = false
                if (selected.isNotEmpty()) onGestureDone(selected.joinToString(""))
            }
        }
        invalidate()
        return true
    }

    /**
     * Adds the point under the finger; a point passed over between two chosen ones is added too.
     */
    private fun touchPoint() {
        val radius = cell() * 0.3f
        val hit = (0 until 9).firstOrNull {
            it !in selected && Math.hypot((touchX - centerX(it)).toDouble(), (touchY - centerY(it)).toDouble()) < radius
        } ?: return
        val last = selected.lastOrNull()
        if (last != null && (last / 3 + hit / 3) % 2 == 0 && (last % 3 + hit % 3) % 2 == 0) {
            val middle = (last / 3 + hit / 3) / 2 * 3 + (last % 3 + hit % 3) / 2
            if (middle !in selected) selected.add(middle)
        }
        selected.add(hit)
    }

    private fun onGestureDone(pattern: String) {
        val saved = prefs.getString(preferenceId, null)
        val first = firstInput
        when {
            saved != null -> {
                wrong = pattern != saved
                eventListener?.onGestureEvent(!wrong)
            }
            first == null -> {
                if (settingListener?.onFirstInputComplete(selected.size) == true) firstInput = pattern
                resetView()
            }
            pattern == first -> {
                prefs.edit().putString(preferenceId, pattern).apply()
                firstInput = null
                settingListener?.onSuccess()
            }
            else -> {
                wrong = true
                settingListener?.onFail()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        val color = if (wrong) Color.RED else Color.rgb(0xF5, 0xA6, 0x23)
        paint.color = color
        paint.style = Paint.Style.STROKE
        for (i in 0 until selected.size - 1) {
            canvas.drawLine(centerX(selected[i]), centerY(selected[i]), centerX(selected[i + 1]), centerY(selected[i + 1]), paint)
        }
        if (drawing && selected.isNotEmpty()) {
            canvas.drawLine(centerX(selected.last()), centerY(selected.last()), touchX, touchY, paint)
        }
        for (i in 0 until 9) {
            val on = i in selected
            paint.color = if (on) color else Color.LTGRAY
            paint.style = Paint.Style.STROKE
            canvas.drawCircle(centerX(i), centerY(i), cell() * 0.3f, paint)
            if (on) {
                paint.style = Paint.Style.FILL
                canvas.drawCircle(centerX(i), centerY(i), cell() * 0.1f, paint)
            }
        }
    }
}
