/*
 * Hosts three fragments in the pay_flc container and switches between them by position code. The
 * container holds the set screen, firm selection and pay list. Each fragment is looked up by the
 * tag "main" plus its position, and the one that was showing is hidden. One lazily built presenter
 * is handed to every fragment and registered with whichever fragment is shown. lastNum records the
 * current position, survives recreation, and decides what back does.
 */
package com.briledex.ecentm.consumer.core.paylife

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.paylife.contract.PayLifeContract
import com.briledex.ecentm.consumer.core.paylife.contract.PayLifePresenterImpl
import com.briledex.ecentm.consumer.core.rechargephone.RechargeStreamActivity

@SuppressLint("MissingSuperCall")
class PayLifeActivity : BaseActivity() {
    /**
     * Position codes also serve as tag suffixes, so SET_FIRM's fragment is tagged "main200".
     */
    companion object {
        const val SET_1 = 100
        const val SET_FIRM = 200
        const val SET_PAY = 300
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_pay_life
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The restored position lets addFragment find and hide the fragment that was showing
        // before recreation.
        lastNum = savedInstanceState?.getInt("lastNum", 0) ?: 0

        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tab_tv).text = "生活缴费"

        findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_other).text = "充值记录"

        // This button is hidden on the firm and pay screens, so it only works from SET_1.
        findViewById<TextView>(R.id.tab_other).setOnClickListener {
            startActivity(Intent(this, RechargeStreamActivity::class.java)
                    .putExtra("type", "水电气"))
        }
    }

    private var payPresenter: PayLifeContract.PayLifePresenter? = null

    /**
     * The presenter's onCreate runs once, when it is built, and all fragments share that instance
     * until onDestroy clears it.
     */
    private fun getPresenter(): PayLifeContract.PayLifePresenter {
        if (payPresenter == null) {
            payPresenter = PayLifePresenterImpl()
            payPresenter?.onCreate()
        }
        return payPresenter!!
    }

    override fun onDestroy() {
        AppManager.instance.unregister(this)
        // The field is cleared so that a later getPresenter call builds and starts a fresh
        // presenter.
        payPresenter?.onDestroy()
        payPresenter = null
        super.onDestroy()
    }

    private var lastNum = 0

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("lastNum", lastNum)
    }

    /**
     * An unknown position returns before anything is committed or lastNum changes.
     */
    fun addFragment(position: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val lastFragment = supportFragmentManager.findFragmentByTag("main" + lastNum)
        var curFragment = supportFragmentManager.findFragmentByTag("main$position")
        if (curFragment == null) {
            when (position) {
                SET_1 -> {
                    curFragment = PayLifeSetFragment()
                    curFragment.setPresenter(getPresenter())
                }
                SET_PAY -> {
                    curFragment = PayLifeListFragment()
                    curFragment.setPresenter(getPresenter())
                }
                SET_FIRM -> {
                    curFragment = PayLifeFirmFragment()
                    curFragment.setPresenter(getPresenter())
                }
                else -> return
            }
            fragmentTransaction.add(R.id.pay_flc, curFragment, "main" + position)
        } else {
            if (!curFragment.isAdded) {
                // A fragment found by its tag but not added is added again without a tag.
                fragmentTransaction.add(R.id.pay_flc, curFragment)
            }
        }
        // If position equals lastNum, this transaction hides the same fragment and then shows it.
        if (lastFragment != null) {
            fragmentTransaction.hide(lastFragment)
        }
        // The presenter is registered on every switch, including repeated switches to the same
        // fragment.
        getPresenter().register(curFragment)

        when (position) {
            SET_1 -> {
                findViewById<TextView>(R.id.tab_tv).text = "生活缴费"
                findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
            }
            SET_FIRM -> {
                findViewById<TextView>(R.id.tab_tv).text = "机构选择"
                findViewById<TextView>(R.id.tab_other).visibility = View.GONE
            }
            else -> {
                findViewById<TextView>(R.id.tab_tv).text = "生活缴费"
                findViewById<TextView>(R.id.tab_other).visibility = View.GONE
            }
        }

        fragmentTransaction.show(curFragment!!).commitAllowingStateLoss()
        // lastNum is set only after the commit, so the hide step always targets the previous
        // screen.
        lastNum = position
    }

    override fun onBackPressed() {
        // From the firm or pay screen, back returns to SET_1 instead of closing the activity.
        if (lastNum == SET_1) finish()
        else addFragment(SET_1)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, so the SET_1 screen is shown again
        // on every return.
        addFragment(SET_1)
    }

}
