/*
 * Lets the user replace the gesture stored for the current phone number. When one exists, it must
 * first be drawn correctly; it is then removed so a new one can be drawn twice. When none exists,
 * the flow starts at setting one. The oldGesture field links the check listener to onDestroy: it
 * holds the old password from a match until onSuccess clears it, and onDestroy writes it back if
 * the screen closes first.
 */
package com.briledex.ecentm.consumer.core.gesturelock

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.widget.gesturelock.listener.GestureEventListener
import com.briledex.ecentm.consumer.widget.gesturelock.listener.GesturePasswordSettingListener
import kotlinx.android.synthetic.main.act_b_gesture.*

@SuppressLint("MissingSuperCall")
//修改手势密码
class BUserModifyGesturePswActivity : BaseActivity() {
    // The verified old gesture, until a new one is confirmed.
    private var oldGesture: String? = null

    override fun getLayoutResource(): Int {
        return R.layout.act_b_gesture
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        // This is the same id scheme as the gesture lock screen, so this screen reads and writes
        // the same stored gesture.
        gesture_lock.setmPrferenceId("name" + PreUtils.getString("phone"))
        gesturePasswordSettingListener()
        if (!gesture_lock.isSetPassword) { //当没有设置密码时
            tv_title.setTextColor(resources.getColor(R.color.txt_black))
            tv_title.text = getString(R.string.tip_gesture_to_set)
        } else {
            tv_title.setTextColor(resources.getColor(R.color.txt_black))
            tv_title.text = getString(R.string.tip_gesture_to_input)
        }
        find_gesture.visibility = View.GONE
        // Here skip only closes the screen; onDestroy then puts back an old gesture that was
        // verified and removed.
        skip_gesture.setOnClickListener {
            finish()
        }
    }

    private fun toNext() {
        finish()
    }

    private fun gesturePasswordSettingListener() {
        gesture_lock.setGesturePasswordSettingListener(object : GesturePasswordSettingListener {

            override fun onFirstInputComplete(len: Int): Boolean {
                // The same length rule as the lock screen applies: a len of 3 or less is rejected.
                if (len > 3) {
                    Tnormal(getString(R.string.tip_gesture_to_input_again))
                    return true
                } else {
                    Terror(getString(R.string.tip_gesture_too_short))
                    return false
                }
            }

            override fun onSuccess() {
                // Clearing oldGesture before toNext keeps onDestroy from overwriting the new
                // gesture with the old one.
                oldGesture = null
                Tsuccess(getString(R.string.tip_gesture_set_success))
                toNext()
            }

            override fun onFail() {
                // oldGesture stays set here, so leaving after a mismatch still restores the
                // verified old gesture.
                gesture_lock!!.removePassword()
                gesture_lock.resetView()
                tv_title!!.text = getString(R.string.tip_gesture_difference)
                tv_title!!.setTextColor(Color.RED)
            }
        })
        gesture_lock.setGestureEventListener(object : GestureEventListener {
            override fun onGestureEvent(matched: Boolean) {
                // The pattern is reset before branching, so both outcomes start from a clean view.
                gesture_lock.resetView()
                if (!matched) {
                    tv_title.setTextColor(Color.RED)
                    tv_title.text = getString(R.string.tip_gesture_error)
                } else {
                    // Once the old gesture is verified it is removed, and put back in onDestroy
                    // unless a new one is confirmed. The title then asks for a new one, to be set
                    // through the setting listener.
                    oldGesture = gesture_lock.password
                    // Removing the password makes the widget treat the next drawings as setting a
                    // new gesture, which the setting listener then handles.
                    gesture_lock.removePassword()
                    tv_title.setTextColor(resources.getColor(R.color.txt_black))
                    tv_title.text = getString(R.string.tip_gesture_to_set)
                }
            }
        })
    }

    override fun onDestroy() {
        // A null oldGesture means none was verified or a new one was saved, so nothing is written
        // back.
        if (oldGesture != null) gesture_lock.password = oldGesture
        super.onDestroy()
    }
}
