/*
 * Shows a dialog with a name, a progress bar and a percentage label, built from a custom layout.
 * newInstance puts the name into the arguments, and onCreateDialog inflates the layout, fills both
 * name labels and keeps references to the progress views. notify then updates those views. show
 * and dismiss catch and drop any exception from the base class.
 */
package com.briledex.ecentm.consumer.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.briledex.ecentm.consumer.R

class ProgressDialog : DialogFragment() {

    private var tvName: TextView? = null
    private var tvUpdating: TextView? = null
    private var progressBar: ProgressBar? = null
    private var rate: TextView? = null

    @SuppressLint("SetTextI18n")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layoutInflater: LayoutInflater? = activity?.layoutInflater
        val dialogView: View? = layoutInflater?.inflate(R.layout.notification_sample, null)

        tvName = dialogView?.findViewById(R.id.app_name)
        val apkName = arguments?.getString("apkName")
        tvName?.text = apkName

        tvUpdating = dialogView?.findViewById(R.id.show_notification_cb)
        tvUpdating?.text = "${apkName}正在更新……"

        progressBar = dialogView?.findViewById(R.id.progressBar)

        rate = dialogView?.findViewById(R.id.rate)

        return Dialog(activity, R.style.dialog).apply {
            setContentView(dialogView)
        }
    }

    /**
     * The views are null until onCreateDialog runs, so earlier calls change nothing; e.g. 42 sets
     * the bar to 42 and the label to 42%.
     */
    fun notify(progress: Int) {
        progressBar?.progress = progress
        rate?.text = "$progress%"
    }

    override fun show(manager: FragmentManager, tag: String) {
        // Skips showing when the fragment is already added, and an exception from the base show is
        // caught and dropped, leaving the dialog unshown.
        if (!isAdded) {
            try {
                super.show(manager, tag)
            } catch (e: Exception) {
            }
        }
    }

    override fun dismiss() {
        // An exception from the base dismiss is caught and dropped.
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(apkName: String?) = ProgressDialog().apply {
            arguments = Bundle().apply {
                putString("apkName", apkName)
            }
        }
    }


}
