/*
 * Shows a dialog for picking a date range with two DatePickerViews and hands the chosen start and
 * end strings back to the caller. Initial values come from the arguments set by newInstance, or
 * later from setTime, with a fixed default date used when either is missing. Scrolling a picker
 * overwrites the matching field. The confirm button passes the pair to the second listener only
 * when the start is not after the end; otherwise it shows an error toast. The other button just
 * calls the first listener.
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

class CalenderDialog : DtBaseDialogFragment() {


    private var listenner: (() -> Unit)? = null
    private var listenner2: ((String, String) -> Unit)? = null

    private var startDate = ""
    private var endDate = ""

    fun setDialogListener(listenner: (() -> Unit)?) {
        this.listenner = listenner
    }

    fun setDialogListener2(listenner: ((String, String) -> Unit)?) {
        this.listenner2 = listenner
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature must be requested before the dialog's content is set, so it is done
        // here, ahead of inflation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_time_picker, container, false)
    }

    /**
     * Needs the fragment view to exist, so call it only after onViewCreated. Null inputs fall back
     * to the same default as onViewCreated.
     */
    fun setTime(sTime: String?, eTime: String?) {
        startDate = sTime ?: "2017-12-01"
        endDate = eTime ?: "2017-12-01"
        view!!.findViewById<DatePickerView>(R.id.date_form)?.setDate(startDate)
        view!!.findViewById<DatePickerView>(R.id.date_to)?.setDate(endDate)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startDate = arguments?.getString("sTime") ?: "2017-12-01"
        endDate = arguments?.getString("eTime") ?: "2017-12-01"
        view.findViewById<TextView>(R.id.date_pick)?.text = "- 至 -"

        val datePicker = view.findViewById<DatePickerView>(R.id.date_form)
        val datePicker2 = view.findViewById<DatePickerView>(R.id.date_to)
        datePicker.setDate(startDate)
        datePicker2.setDate(endDate)

        // Keeps startDate in step with the picker so that confirming reads the date currently
        // shown, not the initial argument.
        datePicker.setmScrollListener { year, month, day, dateDesc ->
            startDate = dateDesc
        }
        datePicker2.setmScrollListener { year, month, day, dateDesc ->
            endDate = dateDesc
        }



        view.findViewById<TextView>(R.id.btn)?.setOnClickListener {
            listenner?.invoke()
        }

        view.findViewById<TextView>(R.id.btn2)?.setOnClickListener {
            // Equal dates pass because compareDate uses <=, so the same day chosen for start and
            // end is returned as a valid range.
            if (compareDate(startDate, endDate)) {
                listenner2?.invoke(startDate, endDate)
            } else {
                activity?.let { Terror(it, "开始时间必须早于结束时间") }
            }

        }
    }


    /**
     * Returns true when DATE1 is on or before DATE2, both parsed as yyyy-MM-dd. Unparsable input
     * is logged and returns false, so the confirm button shows the error toast.
     */
    fun compareDate(DATE1: String, DATE2: String): Boolean {
        val format = SimpleDateFormat("yyyy-MM-dd")
        try {
            val d1 = format.parse(DATE1)
            val d2 = format.parse(DATE2)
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
            // When activity is null the metrics are never filled, widthPixels stays 0, and the
            // width becomes 0.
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
        fun newInstance(sTime: String, eTime: String): CalenderDialog {
            val dialog = CalenderDialog()
            // These keys must match the ones onViewCreated reads back.
            val bundle = Bundle()
            bundle.putString("sTime", sTime)
            bundle.putString("eTime", eTime)
            dialog.arguments = bundle
            return dialog
        }
    }

}
