/*
 * Hosts the payment screens as fragments in one container and shows one of them at a time. Each
 * start fetches the payment manager, gives it this activity as context, plays the opening
 * animation and shows the info-list screen. addFragment swaps screens by hiding the fragment
 * tagged with the last shown code and showing the requested one. Stopping cleans the manager and
 * finishes the activity.
 */
package com.briledex.ecentm.consumer.core.payment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.briledex.ecentm.consumer.R

@SuppressLint("MissingSuperCall")
class PaymentActivity : FragmentActivity() {

    /**
     * Code of the screen currently shown; its tag is "main" plus this value. The starting 0
     * matches no screen, so the first switch hides nothing.
     */
    private var lastNum = 0

    private var manager: PaymentManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_payment)

    }

    override fun onStart() {
        super.onStart()
        manager = PaymentManager.getPaymentManager()
        manager?.context = this


        val content = findViewById<LinearLayout>(R.id.payment_content)
        content.animation = AnimationUtils.loadAnimation(this, R.anim.activity_open)

        //加载信息列表页面
        addFragment(INFOLIST)

    }
    companion object {
        const val INFO = 100//info界面
        const val INFOLIST = 150//info list界面
        const val LIST = 200//list界面
        const val INPUT = 300//input 密码界面
    }

    /**
     * Reuses the fragment tagged "main"+position, or else builds one for INFO, INFOLIST, LIST or
     * INPUT. Any other code returns before commit, which leaves the current screen and lastNum
     * unchanged.
     */
    fun addFragment(position: Int) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()


        var outFragment: Fragment? = null
        outFragment = supportFragmentManager.findFragmentByTag("main" + lastNum)
        var tmpFragment: Fragment? = null
        //判断当前界面
        tmpFragment = supportFragmentManager.findFragmentByTag("main$position")
        if (tmpFragment == null) {
            when (position) {
                INFO -> tmpFragment =
                    PaymentInfoFragment()
                INFOLIST -> tmpFragment =
                    PaymentInfolistFragment()
                LIST -> tmpFragment = PaymentListFragment()
                INPUT -> tmpFragment = PaymentPswFragment()
                else -> return
            }
            //添加到主界面
            transaction.add(R.id.content_fragment, tmpFragment, "main" + position)

        } else {
            if (!tmpFragment.isAdded) {
                transaction.add(R.id.content_fragment, tmpFragment)
            }
        }
        if (outFragment != null) transaction.hide(outFragment)
        transaction.show(tmpFragment).commitAllowingStateLoss()
        lastNum = position


    }


    /**
     * The manager is cleaned before the super call, and finish() ends the activity whenever it
     * stops.
     */
    override fun onStop() {
        manager?.clean()
        super.onStop()
        finish()
    }

}
