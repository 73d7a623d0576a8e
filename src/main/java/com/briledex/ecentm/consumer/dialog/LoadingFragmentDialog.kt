/*
 * The dialog's content is a bare ProgressBar. There is no title and the window background is
 * transparent, so only the spinner shows over the screen.
 */
package com.briledex.ecentm.consumer.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import com.daotangbill.exlib.base.DtBaseDialogFragment

/**
 * A spinner over the screen while a request runs.
 */
class LoadingFragmentDialog : DtBaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both calls go through dialog?, so they do nothing when the fragment is used without a
        // dialog.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return ProgressBar(inflater.context)
    }
}
