/*
 * Shows a dialog fragment with an optional title, a list and an optional button, sized to three
 * quarters of the screen width. newInstance stores the title and button text in the arguments, and
 * onViewCreated reads them to show or hide those views. The list's adapter may be set before or
 * after the view exists. The button runs the listener if one is set and otherwise dismisses the
 * dialog.
 */
package com.briledex.ecentm.consumer.dialog

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.daotangbill.exlib.base.DtBaseDialogFragment
import com.briledex.ecentm.consumer.R

class ChangeListDialog : DtBaseDialogFragment() {


    companion object {
        /**
         * @param title    title
         * @param btnStr   btn名称
         */
        fun newInstance(title: String?, btnStr: String?): ChangeListDialog {
            val instance = ChangeListDialog()
            val arg = Bundle()
            arg.putString("title", title)
            arg.putString("btn", btnStr)
            instance.arguments = arg
            return instance
        }
    }

    /**
     * Held here so that an adapter set before the view exists is still attached in onViewCreated.
     */
    private var adapter: RecyclerView.Adapter<*>? = null

    fun setDialogListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        this.adapter = adapter
        // After the view exists this takes effect at once; before that the ?. chain does nothing
        // and onViewCreated applies the stored adapter.
        view?.findViewById<RecyclerView>(R.id.list_item)?.adapter = this.adapter
    }

    private var listener: (() -> Unit)? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_changelist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments == null) {
            // newInstance always sets arguments, so only an instance built another way returns
            // here, and its list then gets no layout manager or adapter.
            return
        }
        if (arguments?.getString("title").isNullOrBlank()) {
            getView()!!.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            getView()!!.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            getView()!!.findViewById<TextView>(R.id.tv_title).text = arguments?.getString("title")
        }
        var btnStr = arguments?.getString("btn")
        if (btnStr.isNullOrBlank()) {
            getView()!!.findViewById<TextView>(R.id.btn).visibility = View.GONE
        } else {
            getView()!!.findViewById<TextView>(R.id.btn).text = btnStr
        }
        getView()!!.findViewById<TextView>(R.id.btn).setOnClickListener {
            // invoke returns Unit, which is never null, so dismissal happens only when no listener
            // is set; a listener that should close the dialog has to dismiss it itself.
            listener?.invoke() ?: dismissAllowingStateLoss()
        }
        getView()!!.findViewById<RecyclerView>(R.id.list_item).layoutManager = LinearLayoutManager(activity)
        getView()!!.findViewById<RecyclerView>(R.id.list_item).adapter = this.adapter
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            // For example, a display 1080 pixels wide gives a dialog 810 pixels wide, and the
            // height follows the content.
            dialog.window!!.setLayout((dm.widthPixels * 0.75).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }
}
