/*
 * Shows a screen where four taps lead to login, password recovery, the real-name registration step
 * or the main screen, and closes itself afterwards. The login, password and registration routes
 * each pair the same five on-screen views with shared-element names and start the next activity
 * with a scene transition when the platform supports it. Every route then posts finish() on the
 * handler 1.5 seconds later, so this screen stays behind the new one while it opens. The back
 * button does nothing here, because onBackPressed is overridden empty without calling super.
 */
package com.briledex.ecentm.consumer.core.user

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.realuser.BUserRegisterRealActivity

/**
 * Suppresses the lint warning about the missing super call in the empty onBackPressed below.
 */
@SuppressLint("MissingSuperCall")
class BUserRegisterToRealActivity : BaseActivity() {
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // findViewById in initView needs the layout from getLayoutResource to be in place, so this
        // runs after super.onCreate.
        initView()
    }

    private fun initView() {

        findViewById<TextView>(R.id.btn_login).bindClick({ toLogin() }, 2, this)
        findViewById<TextView>(R.id.to_find_psw).bindClick({ toFindPsw() }, 2, this)
        findViewById<TextView>(R.id.to_next).bindClick({ toNext() }, 2, this)
        findViewById<TextView>(R.id.to_main).bindClick({ toMain() }, 2, this)

    }

    private fun toLogin() {
        val nextIntent = Intent(this, BUserLoginActivity::class.java)
        // Each pair links a view here to a transition name; the target activity's views must carry
        // the same names for the shared-element animation to match them.
        val pagerContent = Pair.create<View, String>(findViewById<FrameLayout>(R.id.pager_content), "share")
        val logoImg = Pair.create<View, String>(findViewById<ImageView>(R.id.logo_img), "logo")
        val btnLogin = Pair.create<View, String>(findViewById<TextView>(R.id.btn_login), "btn_login")
        val btnTorReal = Pair.create<View, String>(findViewById<LinearLayout>(R.id.btn_toreal), "to_register")
        val btnToFindPsw = Pair.create<View, String>(findViewById<TextView>(R.id.to_find_psw), "to_find_psw")
        // makeSceneTransitionAnimation is only available from API 21, so older devices start the
        // activity with no shared-element animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val options = ActivityOptions.makeSceneTransitionAnimation(
                this,
                pagerContent,
                logoImg,
                btnLogin,
                btnTorReal,
                btnToFindPsw
            )
            startActivity(nextIntent, options.toBundle())
        } else {
            startActivity(nextIntent)
        }
        // Finishing is delayed by 1500 ms rather than done at once, which keeps this activity and
        // its shared views alive while the transition into the next screen runs.
        handler.postDelayed({ finish() }, 1500)
    }


    /**
     * Same steps as toLogin, but the target is the real-name registration activity.
     */
    private fun toNext() {
        val nextIntent = Intent(this, BUserRegisterRealActivity::class.java)
        val pagerContent = Pair.create<View, String>(findViewById<FrameLayout>(R.id.pager_content), "share")
        val logoImg = Pair.create<View, String>(findViewById<ImageView>(R.id.logo_img), "logo")
        val btnLogin = Pair.create<View, String>(findViewById<TextView>(R.id.btn_login), "btn_login")
        val btnTorReal = Pair.create<View, String>(findViewById<LinearLayout>(R.id.btn_toreal), "to_register")
        val btnToFindPsw = Pair.create<View, String>(findViewById<TextView>(R.id.to_find_psw), "to_find_psw")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val options = ActivityOptions.makeSceneTransitionAnimation(
                this,
                pagerContent,
                logoImg,
                btnLogin,
                btnTorReal,
                btnToFindPsw
            )
            startActivity(nextIntent, options.toBundle())
        } else {
            startActivity(nextIntent)
        }
        handler.postDelayed({ finish() }, 1500)
    }

    private fun toMain() {
        // No shared elements are passed here, so the main screen opens with the default animation.
        startActivity(Intent(this, MainActivity::class.java))
        handler.postDelayed({ finish() }, 1500)
    }

    /**
     * Same steps as toLogin, but the target is the password recovery activity.
     */
    private fun toFindPsw() {
        val nextIntent = Intent(this, BUserFindPswActivity::class.java)
        val pagerContent = Pair.create<View, String>(findViewById<FrameLayout>(R.id.pager_content), "share")
        val logoImg = Pair.create<View, String>(findViewById<ImageView>(R.id.logo_img), "logo")
        val btnLogin = Pair.create<View, String>(findViewById<TextView>(R.id.btn_login), "btn_login")
        val btnTorReal = Pair.create<View, String>(findViewById<LinearLayout>(R.id.btn_toreal), "to_register")
        val btnToFindPsw = Pair.create<View, String>(findViewById<TextView>(R.id.to_find_psw), "to_find_psw")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val options = ActivityOptions.makeSceneTransitionAnimation(
                this,
                pagerContent,
                logoImg,
                btnLogin,
                btnTorReal,
                btnToFindPsw
            )
            startActivity(nextIntent, options.toBundle())
        } else {
            startActivity(nextIntent)
        }
        handler.postDelayed({ finish() }, 1500)
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_b_reg_to_real
    }

}
