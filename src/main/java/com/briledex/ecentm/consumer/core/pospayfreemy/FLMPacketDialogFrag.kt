/*
 * Builds a dialog from an inflated layout in which the "tv_active" view closes the dialog and
 * opens FLMPacketTaskActivity, and "close_btn" only closes it. Showing plays a sound first. Both
 * showing and dismissing run the framework call inside a try block, so a thrown exception is
 * caught instead of propagating to the caller.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View

import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.utils.SoundUtil

class FLMPacketDialogFrag: DialogFragment(){
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = activity?.layoutInflater?.inflate(R.layout.frag_flm_bonus245,null)
        dialogView?.findViewById<View>(R.id.tv_active)?.setOnClickListener {
            dismiss()
            startActivity(Intent(activity,FLMPacketTaskActivity::class.java))
        }
        dialogView?.findViewById<View>(R.id.close_btn)?.setOnClickListener {
            dismiss()
        }

        return Dialog(activity, R.style.dialog).apply { setContentView(dialogView) }
    }
    override fun show(manager: FragmentManager, tag: String) {
        // The sound plays on every call, even when the show attempt below then fails.
        SoundUtil.playSound(R.raw.red_sound)
        // Only the first show, before the fragment is added, is guarded; once added, super.show is
        // called directly.
        if (!isAdded) {
            try {
                super.show(manager, tag)
            } catch (e: Exception) {
            }
        } else {
            super.show(manager, tag)
        }
    }
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
        }

    }
}
