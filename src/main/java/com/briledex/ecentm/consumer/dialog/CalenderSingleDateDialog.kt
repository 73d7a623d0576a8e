/*
 * Shows a dialog for picking one date that must be today or later. When the view is created,
 * endDate is set to today and serves only as the lower bound. startDate begins as the sTime
 * argument, or today, and then follows the picker as it scrolls. Confirm passes startDate to the
 * second listener when the check succeeds and otherwise shows a toast; the other button calls the
 * first listener. In onStart the window is sized to 85% of the screen width.
 */
package com.briledex.ecentm.consumer.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseDialogFragment
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.widget.pickerview.DatePickerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalenderSingleDateDialog : DtBaseDialogFragment() {


    private var listenner: (() -> Unit)? = null
    private var listenner2: ((String) -> Unit)? = null

    private var startDate = ""
    private var endDate = ""

    fun setDialogListener(listenner: (() -> Unit)?) {
        this.listenner = listenner
    }

    fun setDialogListener2(listenner: ((String) -> Unit)?) {
        this.listenner2 = listenner
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_time_picker_1, container, false)
    }

    /**
     * Needs the fragment view to exist. A null time falls back to today through getDate(0).
     */
    fun setTime(sTime: String?) {
        startDate = sTime ?: getDate(0)
        view!!.findViewById<DatePickerView>(R.id.date_form)?.setDate(startDate)
    }

    /**
     * Returns today shifted by the given number of days, formatted as yyyy-MM-dd; e.g. getDate(1)
     * is tomorrow and getDate(-1) is yesterday. Calendar.add carries across month and year
     * boundaries.
     */
    private fun getDate(time:Int): String {
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        calendar.add(Calendar.DAY_OF_MONTH, time)
        return format.format(calendar.time)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Today is captured once, when the view is created, and every later confirm is checked
        // against that value.
        endDate = getDate(0)
        startDate = arguments?.getString("sTime") ?: endDate

        val datePicker = view.findViewById<DatePickerView>(R.id.date_form)
        datePicker.setDate(startDate)

        datePicker.setmScrollListener { year, month, day, dateDesc ->
            startDate = dateDesc
        }

        view.findViewById<TextView>(R.id.btn)?.setOnClickListener {
            listenner?.invoke()
        }

        view.findViewById<TextView>(R.id.btn2)?.setOnClickListener {
            // The arguments are ordered (today, chosen), so the check passes when the chosen date
            // is today or later. Picking yesterday fails and shows the toast.
            if (compareDate(endDate, startDate)) {
                listenner2?.invoke(startDate)
            } else {
                activity?.let { Terror(it, "经营时间必须在当前时间之后") }
            }
        }
    }


    /**
     * Both strings are parsed at midnight, so only the day matters. A parse failure is logged and
     * returns false, which rejects the choice.
     */
    private fun compareDate(begin: String, end: String): Boolean {
        val format = SimpleDateFormat("yyyy-MM-dd")
        try {
            val d1 = format.parse(begin)
            val d2 = format.parse(end)
            return d1.time <= d2.time
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }



    override fun onStart() {
        super.onStart()
        val d = dialog
        if (d != null) {
            // An absent activity leaves widthPixels at 0, giving a width of 0. Otherwise the width
            // is 85% of the display, and height wraps the content.
            val width = (DisplayMetrics().apply {
                activity?.windowManager?.defaultDisplay?.getMetrics(this)
            }.widthPixels * 0.85).toInt()
            d.window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {

        /**
         * 新建并初始化
         */
        fun newInstance(sTime: String?): CalenderSingleDateDialog {
            val dialog = CalenderSingleDateDialog()
            val bundle = Bundle()
            // A null sTime is stored as null, so onViewCreated falls back to today.
            bundle.putString("sTime", sTime)
            dialog.arguments = bundle
            return dialog
        }
    }

}
