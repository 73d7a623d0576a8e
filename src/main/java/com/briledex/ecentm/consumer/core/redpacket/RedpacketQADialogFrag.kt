/*
 * Builds a tip dialog with three buttons: one only dismisses, and the other two start
 * DrawGoldActivity or WithdrawQAActivity and then dismiss. show and dismiss wrap the base calls to
 * catch exceptions.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.wallet.DrawGoldActivity

class RedpacketQADialogFrag : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = activity?.layoutInflater?.inflate(R.layout.frag_withdraw_qa_tip, null)
        view?.findViewById<View>(R.id.btn_close)?.setOnClickListener {
            dismiss()
        }
        view?.findViewById<View>(R.id.btn_cancel)?.setOnClickListener {
            activity?.startActivity(Intent(activity!!, DrawGoldActivity::class.java))
            dismiss()
        }
        view?.findViewById<View>(R.id.btn_go_qa)?.setOnClickListener {
            activity?.startActivity(Intent(activity!!, WithdrawQAActivity::class.java))
            dismiss()
        }
        val dialog = Dialog(activity, R.style.dialog)

        dialog.setContentView(view)
        return dialog
    }

    /**
     * When the fragment is not yet added, exceptions from the base show are caught and ignored. An
     * already added fragment calls show with no catch.
     */
    override fun show(manager: FragmentManager, tag: String) {
        if (!isAdded) {
            try {
                super.show(manager, tag)
            } catch (e: Exception) {
            }
        } else {
            super.show(manager, tag)
        }
    }

    /**
     * Exceptions from the base dismiss are caught, so the button handlers can dismiss without a
     * guard.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
        }

    }
}
