/*
 * Builds year, month and day NumberPickers in equal-width columns, starts them on today's date and
 * keeps the day wheel's maximum equal to the length of the chosen month. Each wheel change goes
 * through onChanged, which recomputes that maximum before it reports.
 */
package com.briledex.ecentm.consumer.widget.pickerview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.Calendar
import java.util.Locale

/**
 * Year, month and day wheels side by side. Every change reports the date, also as "yyyy-MM-dd",
 * to the scroll listener.
 */
class DatePickerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val year = NumberPicker(context)
    private val month = NumberPicker(context)
    private val day = NumberPicker(context)
    private var scrollListener: ((year: Int, month: Int, day: Int, dateDesc: String) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        year.minValue = thisYear - 20
        year.maxValue = thisYear + 10
        month.minValue = 1
        month.maxValue = 12
        day.minValue = 1
        for (picker in listOf(year, month, day)) {
            // Keeps the wheel's text field from taking focus, so values change only by scrolling.
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            picker.setOnValueChangedListener { _, _, _ -> onChanged() }
            addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Calendar counts months from zero, hence the +1; the unpadded text still parses in
        // setDate.
        setDate(Calendar.getInstance().let { "${it.get(Calendar.YEAR)}-${it.get(Calendar.MONTH) + 1}-${it.get(Calendar.DAY_OF_MONTH)}" })
    }

    /**
     * Shows a "yyyy-MM-dd" date; text that is not such a date is ignored.
     */
    fun setDate(date: String?) {
        val parts = date?.split("-")?.mapNotNull { it.trim().toIntOrNull() } ?: return
        if (parts.size != 3) return
        year.value = parts[0]
        month.value = parts[1]
        // The day range is set before the day, so the last day of the month fits: day 29 of
        // February in a leap year finds a maximum of 29.
        updateDays()
        day.value = parts[2]
    }

    fun setmScrollListener(listener: (year: Int, month: Int, day: Int, dateDesc: String) -> Unit) {
        scrollListener = listener
    }

    private fun updateDays() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year.value, month.value - 1, 1)
        // For month 2 of a non-leap year this gives 28, and NumberPicker lowers a day above the
        // new maximum to it.
        day.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun onChanged() {
        updateDays()
        // The fixed locale keeps the digits ASCII; month 3 and day 5 come out as 03 and 05.
        val desc = String.format(Locale.CHINA, "%04d-%02d-%02d", year.value, month.value, day.value)
        scrollListener?.invoke(year.value, month.value, day.value, desc)
    }
}
