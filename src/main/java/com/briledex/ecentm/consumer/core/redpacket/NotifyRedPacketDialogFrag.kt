/*
 * Shows a dialog reporting how many consumption red packets are unclaimed; confirming opens
 * ConsumeRedPacketListActivity and closes the dialog. setCount must run before the dialog is
 * created, because the count is read only once in onCreateDialog.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.utils.SoundUtil

class NotifyRedPacketDialogFrag : DialogFragment() {
    /**
     * Stays null until setCount is called; if it is still null, the interpolated tip text reads
     * null.
     */
    private var count: Int? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = activity?.layoutInflater?.inflate(R.layout.frag_notify_red_packet, null)
        view?.findViewById<View>(R.id.iv_sure)?.setOnClickListener {
            activity?.startActivity(Intent(activity, ConsumeRedPacketListActivity::class.java))
            dismiss()
        }
        view?.findViewById<View>(R.id.iv_close)?.setOnClickListener { dismiss() }
        view?.findViewById<TextView>(com.fenvetix.shoukuanhy.R.id.tv_tips)?.text = "您有${count}个消费红包未领取"
        val dialog = Dialog(activity, R.style.dialog)
        dialog.setContentView(view)
        return dialog
    }

    fun setCount(c: Int) {
        this.count = c
    }

    /**
     * Same pattern as the other red-packet dialog: the sound plays first, then the show is
     * exception-tolerant only when the fragment is not yet added.
     */
    override fun show(manager: FragmentManager, tag: String) {
        SoundUtil.playSound(R.raw.red_sound)
        if (!isAdded)
            try {
                super.show(manager, tag)
            } catch (e: Exception) {

            }
        else
            super.show(manager, tag)
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }
}
