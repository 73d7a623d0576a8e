package com.briledex.ecentm.consumer.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A 1–9, 0 number pad for the app's own password and amount fields. The bottom row is the
 * blank key (callers decide its use), 0 and delete.
 */
class XNumberKeyboardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface IOnKeyboardListener {
        fun onInsertKeyEvent(text: String?)

        fun onDeleteKeyEvent()

        fun onEmpty()
    }

    private var listener: IOnKeyboardListener? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.LTGRAY)
        val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除")
        val height = (52 * resources.displayMetrics.density).toInt()
        for (row in keys.chunked(3)) {
            val line = LinearLayout(context)
            for (key in row) {
                val button = TextView(context).apply {
                    text = key
                    gravity = Gravity.CENTER
                    textSize = 22f
                    setTextColor(Color.BLACK)
                    setBackgroundColor(if (key.length == 1) Color.WHITE else Color.rgb(0xE0, 0xE0, 0xE0))
                    setOnClickListener { onKey(key) }
                }
                line.addView(button, LayoutParams(0, height, 1f).apply { setMargins(1, 1, 1, 1) })
            }
            addView(line, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun onKey(key: String) {
        when (key) {
            "" -> listener?.onEmpty()
            "删除" -> listener?.onDeleteKeyEvent()
            else -> listener?.onInsertKeyEvent(key)
        }
    }

    fun setIOnKeyboardListener(listener: IOnKeyboardListener?) {
        this.listener = listener
    }
}
