/*
 * Shows one of three step fragments at a time in the pager content container. All three share one
 * presenter. A step is hidden rather than removed when another is shown, so its fragment and views
 * stay in the manager. Step changes go through addFragment, which keeps current, the presenter's
 * registered view and the button label in step. Destroying the activity also destroys the
 * presenter.
 */
package com.briledex.ecentm.consumer.core.user

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.user.contract.FindPswContract
import com.briledex.ecentm.consumer.core.user.contract.FindPswPresenter

/**
 * Finding the login password in steps that share one presenter: 0 the SMS code, then 2 the ID
 * check (for real-name users) and 1 the new password. "下一步" runs the shown step; back returns
 * to the login screen.
 */
@SuppressLint("MissingSuperCall")
class BUserFindPswActivity : BaseActivity() {
    /**
     * Each step fragment is handed this same instance as it is built, so all steps talk to one
     * object.
     */
    private val presenter: FindPswContract.Presenter = FindPswPresenter()
    private val stepSms = BUserFindPswFragmentA().also { it.presenter = presenter }
    private val stepPsw = BUserFindPswFragmentB().also { it.presenter = presenter }
    private val stepId = BUserFindPswFragmentC().also { it.presenter = presenter }
    /**
     * The order here fixes the step indices that addFragment and the next button use: 0 is the SMS
     * step, 1 the password step, 2 the ID step.
     */
    private val steps: List<Fragment> = listOf(stepSms, stepPsw, stepId)
    /**
     * -1 means no step is shown yet, so the first addFragment has nothing to hide.
     */
    private var current = -1

    override fun getLayoutResource(): Int = R.layout.act_b_find_psw

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "找回密码"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        // A click while current is outside 0..2, which only holds before the first addFragment,
        // does nothing.
        findViewById<Button>(R.id.to_next).setOnClickListener {
            when (current) {
                0 -> stepSms.toNext()
                1 -> stepPsw.toNext()
                2 -> stepId.toNext()
            }
        }
        addFragment(0)
    }

    /**
     * Shows step [index]; from then on the presenter answers that step only.
     */
    fun addFragment(index: Int) {
        // Showing the step already on screen would hide and show the same fragment and register it
        // again, so it returns early.
        if (index == current) return
        val fragment = steps[index]
        val transaction = supportFragmentManager.beginTransaction()
        // Hiding keeps an earlier step in the manager, so returning to it shows the same instance
        // instead of adding a second copy.
        if (current >= 0) transaction.hide(steps[current])
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.pager_content, fragment)
        // The commit goes through even after the state has been saved; the switch is then lost if
        // the activity is restored.
        transaction.commitAllowingStateLoss()
        current = index
        presenter.register(fragment)
        // Index 1, the password step, gets 完成; steps 0 and 2 get 下一步.
        findViewById<Button>(R.id.to_next).text = if (index == 1) "完成" else "下一步"
    }

    fun toLogin() {
        startActivity(Intent(this, BUserLoginActivity::class.java))
        finish()
    }

    override fun onBackPressed() {
        toLogin()
    }

    override fun onDestroy() {
        // The presenter is torn down before the activity's own teardown.
        presenter.onDestroy()
        super.onDestroy()
    }
}
