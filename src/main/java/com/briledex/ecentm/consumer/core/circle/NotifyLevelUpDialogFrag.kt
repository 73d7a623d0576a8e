/*
 * Shows a level-up prompt dialog whose badge image and onward navigation depend on a level code
 * stored by setNextLevel. onCreateDialog inflates the layout into rootView and wires its buttons.
 * onResume later reads rootView and nextLevel to pick the image, so setNextLevel must run before
 * the dialog resumes. The confirm button sends the user's current level and nextLevel to
 * LevelUpStatementActivity, then closes the dialog. show and dismiss wrap the superclass calls so
 * that exceptions they throw are discarded.
 */
package com.briledex.ecentm.consumer.core.circle

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.ImageView

import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.core.ad.AdWebActivity
import com.briledex.ecentm.consumer.model.pojo.BannerBean

class NotifyLevelUpDialogFrag : DialogFragment() {

    /**
     * Level code: only "A", "B" or "C" change the image. Any other value, including null, leaves
     * the layout's default image in place.
     */
    private var nextLevel: String? = null
    private var rootView: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        rootView = activity?.layoutInflater?.inflate(R.layout.frag_notify_levelup, null)
        rootView?.findViewById<View>(R.id.bt_1)?.setOnClickListener {
            levelUp(rootView)
        }
        rootView?.findViewById<View>(R.id.img_close)?.setOnClickListener {
            dismiss()
        }
        rootView?.findViewById<View>(R.id.tv_up_info)?.setOnClickListener {
            // The agreement banner is posted through AppManager before AdWebActivity starts. The
            // Intent carries no extras, so this posted bean is the only data sent along.
            val bannerBean = BannerBean("升级协议", "http://upgrade.example/app/upgrade/upgrade.html")
            AppManager.instance.post(bannerBean)
            activity?.startActivity(Intent(activity, AdWebActivity::class.java))
        }
        // The dialog is built directly with the app's dialog style rather than the fragment
        // default, and it uses the view inflated above.
        val dialog = Dialog(activity, R.style.dialog)
        dialog.setContentView(rootView)

        return dialog
    }

    override fun onResume() {
        super.onResume()
        val img = rootView?.findViewById<ImageView>(R.id.img_levelName)
        when (nextLevel) {
            "A" -> img?.setImageResource(R.drawable.levelup_to_a)
            "B" -> img?.setImageResource(R.drawable.levelup_to_b)
            "C" -> img?.setImageResource(R.drawable.levelup_to_c)
        }
    }

    private fun levelUp(rootView: View?) {
        activity?.startActivity(Intent(activity!!, LevelUpStatementActivity::class.java)
                .putExtra("userLv", UserRepertory.getUser().userLv)
                .putExtra("nextLevel", nextLevel))
        dismiss()
    }

    fun setNextLevel(nextLevel: String?) {
        this.nextLevel = nextLevel
    }

    override fun show(manager: FragmentManager, tag: String) {
        // Only showing a fragment that is not yet added is wrapped, so exceptions there are
        // dropped. Showing while already added calls through unguarded.
        if (isAdded.not()) {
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
