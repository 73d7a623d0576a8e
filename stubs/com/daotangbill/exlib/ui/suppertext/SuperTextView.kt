// Stands in for com.daotangbill.exlib (not served by any registry): a row of a left icon, left texts (top, main,
// bottom), centre texts (top, main, bottom), a right text and a right icon. From XML it reads android:text as
// the left text and android:hint as the right text. A text or icon that is not set takes no room.
package com.daotangbill.exlib.ui.suppertext

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class SuperTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val leftIconIV = ImageView(context)
    private val leftTopTv = TextView(context)
    private val leftTv = TextView(context)
    private val leftBottomTv = TextView(context)
    private val centerTopTv = TextView(context)
    private val centerTv = TextView(context)
    private val centerBottomTv = TextView(context)
    private val rightTv = TextView(context)
    private val rightIconIV = ImageView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(leftIconIV)
        addView(column(Gravity.START, leftTopTv, leftTv, leftBottomTv))
        addView(column(Gravity.CENTER, centerTopTv, centerTv, centerBottomTv), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightTv)
        addView(rightIconIV)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.hint))
        setLeftString(a.getText(0))
        setRightString(a.getText(1))
        a.recycle()
        listOf(leftTopTv, leftBottomTv, centerTopTv, centerTv, centerBottomTv).forEach { it.show(null) }
        setLeftIcon(0)
        setRightIcon(null)
    }

    // Callers both assign leftString/rightString and call setLeftString/setRightString: the properties take a
    // String, the calls any text.
    var leftString: String?
        get() = leftTv.text.toString()
        set(value) = setLeftString(value)

    var rightString: String?
        get() = rightTv.text.toString()
        set(value) = setRightString(value)

    fun setLeftString(text: CharSequence?) = leftTv.show(text)

    fun setLeftTopString(text: CharSequence?) = leftTopTv.show(text)

    fun setLeftBottomString(text: CharSequence?) = leftBottomTv.show(text)

    fun setCenterString(text: CharSequence?) = centerTv.show(text)

    fun setCenterTopString(text: CharSequence?) = centerTopTv.show(text)

    fun setCenterBottomString(text: CharSequence?) = centerBottomTv.show(text)

    fun setRightString(text: CharSequence?) = rightTv.show(text)

    fun setLeftBottomTextColor(color: Int) = leftBottomTv.setTextColor(color)

    fun setCenterTextColor(color: Int) = centerTv.setTextColor(color)

    fun setRightTextColor(color: Int) = rightTv.setTextColor(color)

    fun setCenterTvDrawableLeft(drawable: Drawable?) = centerTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

    /** Shows that drawable as the left icon; 0 removes it. */
    fun setLeftIcon(resId: Int) = leftIconIV.icon(resId)

    /** Shows that drawable as the right icon; 0 or null removes it. */
    fun setRightIcon(resId: Int?) = rightIconIV.icon(resId ?: 0)

    private fun column(gravity: Int, vararg views: TextView) = LinearLayout(context).apply {
        orientation = VERTICAL
        this.gravity = gravity
        views.forEach { addView(it) }
    }

    private fun TextView.show(text: CharSequence?) {
        this.text = text
        visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun ImageView.icon(resId: Int) {
        setImageResource(resId)
        visibility = if (resId == 0) View.GONE else View.VISIBLE
    }
}
