/*
 * Shows the gesture lock for the phone number stored in PreUtils. If no gesture is stored for it,
 * the user draws a new one twice or skips. Otherwise the drawn gesture is checked, and a match
 * opens MainActivity. initView keys the lock widget to that phone number, registers both
 * listeners, then picks the title and buttons from isSetPassword. The setting listener drives the
 * create flow and the event listener drives the check; both finish through toNext, while a
 * forgotten gesture leads to BUserLoginActivity.
 */
package com.briledex.ecentm.consumer.core.gesturelock

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.user.BUserLoginActivity
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.widget.gesturelock.listener.GestureEventListener
import com.briledex.ecentm.consumer.widget.gesturelock.listener.GesturePasswordSettingListener
import kotlinx.android.synthetic.main.act_b_gesture.*

@SuppressLint("MissingSuperCall")
class BUserGestureActivity : BaseActivity() {

    override fun getLayoutResource(): Int {
        return R.layout.act_b_gesture
    }

    override fun onTintStatusBar() {
        mStatusBarHelper = StatusBarHelper(this, 1, 2)
        mStatusBarHelper?.transparencyBar(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        // The id is "name" followed by the stored phone, so phone "123" gives "name123". It is set
        // before isSetPassword is read below, so the check uses this account's id.
        gesture_lock.setmPrferenceId("name" + PreUtils.getString("phone"))
        // Both listeners are registered before the branch, so the create flow and the check flow
        // are both wired whichever state the widget reports.
        gesturePasswordSettingListener()
        if (!gesture_lock.isSetPassword) {
            //当没有设置密码时
            tv_title.setTextColor(resources.getColor(R.color.txt_black))
            tv_title.text = getString(R.string.tip_gesture_to_set)
            find_gesture.visibility = View.GONE
            skip_gesture.visibility = View.VISIBLE
            skip_gesture.setOnClickListener {
                var phone = PreUtils.getString("phone")
                // Skipping stores false under the phone number followed by "is_Gesture", then goes
                // to the main screen without creating a gesture.
                PreUtils.putBoolean(phone + "is_Gesture", false)
                toNext()
            }
        } else {
            tv_title.setTextColor(resources.getColor(R.color.txt_black))
            tv_title.text = getString(R.string.tip_gesture_to_input)
            find_gesture.visibility = View.VISIBLE
            skip_gesture.visibility = View.GONE
            find_gesture?.let {
                // Only shown when a gesture exists; it opens the recovery flow through the login
                // screen.
                it.bindClick({
                    findGesturePsw()
                }, 2L, this)
            }
        }
    }

    /**
     * 忘记手势密码--->验证用户身份登录
     */
    private fun findGesturePsw() {
        val intent = Intent(this, BUserLoginActivity::class.java).putExtra("type", "findGesturePsw")
        // Scene transitions link views by shared element name, so "share" and "logo" must match
        // the names the login screen gives its own views.
        val targetGesture = Pair.create<View, String>(gesture_lock, "share")
        val targetLogo = Pair.create<View, String>(logo_img, "logo")
        //android 5.0 转场动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val options = ActivityOptions.makeSceneTransitionAnimation(this, targetGesture, targetLogo)
            startActivity(intent, options.toBundle())
        } else {
            startActivity(intent)
        }
        // After 1500 ms the stored token is overwritten with an empty string and this screen
        // finishes, so Back from the login screen does not return to the lock.
        handler.postDelayed({
            PreUtils.putString("token", "")
            finish()
        }, 1500)
    }

    private fun toNext() {
        // Finishing right after starting MainActivity removes the lock screen from the back stack.
        startActivity(Intent(this, MainActivity::class.java))
        this.finish()
    }

    private fun gesturePasswordSettingListener() {
        gesture_lock.setGesturePasswordSettingListener(object : GesturePasswordSettingListener {

            override fun onFirstInputComplete(len: Int): Boolean {
                // The first drawing is accepted only when len is above 3. For example, 4 shows the
                // "input again" hint and returns true, while 3 shows the too-short error and
                // returns false.
                if (len > 3) {
                    Tnormal(getString(R.string.tip_gesture_to_input_again))
                    return true
                } else {
                    Terror(getString(R.string.tip_gesture_too_short))
                    return false
                }
            }

            override fun onSuccess() {
                Tsuccess(getString(R.string.tip_gesture_set_success))
                toNext()
            }

            // Called when the confirming drawing differs from the first. The widget's password is
            // removed and the view reset before the red message is shown.
            override fun onFail() {
                gesture_lock!!.removePassword()
                gesture_lock.resetView()
                tv_title!!.text = getString(R.string.tip_gesture_difference)
                tv_title!!.setTextColor(Color.RED)
            }
        })
        gesture_lock.setGestureEventListener(object : GestureEventListener {
            override fun onGestureEvent(matched: Boolean) {
                // A wrong gesture only resets the pattern and shows a red error; this code keeps
                // no attempt count.
                if (!matched) {
                    gesture_lock.resetView()
                    tv_title.setTextColor(Color.RED)
                    tv_title.text = getString(R.string.tip_gesture_error)
                } else {
                    toNext()
                }
            }
        })
    }
}
