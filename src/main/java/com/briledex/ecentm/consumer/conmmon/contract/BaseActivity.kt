/*
 * A base activity that creates a KfStartHelper in onCreate. If the layout has a tv_title_xiaoi
 * view, that view is wired to start a chat session with the current user's name and id. A back
 * press finishes the activity directly, and onDestroy hides the soft keyboard.
 */
package com.briledex.ecentm.consumer.conmmon.contract

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseActivity
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.m7.imkfsdk.KfStartHelper
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory

abstract class BaseActivity : DtBaseActivity() {

    var helper: KfStartHelper? = null

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Lerror("onCreate-------->${this.localClassName}")
        helper = KfStartHelper(this)
        // This runs after super.onCreate, and ?. skips the listener when the layout has no such
        // view.
        findViewById<TextView>(R.id.tv_title_xiaoi)?.setOnClickListener {
            toCilckKF()
        }
    }

    /**
     * 去点击小蚁客服按钮
     */

    private fun toCilckKF() {
        // helper is null until onCreate runs, so calling this earlier does nothing.
        helper?.initSdkChat("YOUR_KF_ACCESS_ID", UserRepertory.getUser().getUserName(), UserRepertory.getUser().userId)
    }

    companion object {

    }


    override fun onBackPressed() {
        // finish() replaces the default back behaviour.
        finish()
    }

    /**
     * 去请求KF按钮
     */
    fun toCheckPermission() {
        // This is a public entry point to the same chat start used by the title click.
        toCilckKF()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideKeyboard()
    }
}
