/*
 * Hosts one of three real-name fragments in R.id.container, chosen by the intent's "type" extra,
 * and keeps at most one visible at a time. Fragments are tagged "realUser" plus their position, so
 * existing instances are reused instead of recreated. All of them share a single lazily created
 * RealPresenter, which is registered with whichever fragment is shown and destroyed with the
 * activity.
 */
package com.briledex.ecentm.consumer.core.realuser

import android.annotation.SuppressLint
import android.os.Bundle
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.realuser.contract.RealPresenter

@SuppressLint("MissingSuperCall")
class RealUserActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "login" maps to position 0 and "see" to position 2. Any other value, including a missing
        // extra, maps to position 1.
        if (intent.getStringExtra("type") == "login") {
            addFragment(0)
        } else if (intent.getStringExtra("type") == "see") {
            addFragment(2)
        } else {
            addFragment(1)
        }
    }

    /**
     * Position of the fragment shown last. It starts at 0, so the first call looks up tag
     * realUser0 as the fragment to hide.
     */
    private var lastNum = 0
    private fun addFragment(position: Int) {
        val ft = supportFragmentManager.beginTransaction()
        val lastFragment = supportFragmentManager.findFragmentByTag("realUser${lastNum}")
        // Looked up by tag first, so a fragment that already exists under "realUser"+position is
        // reused. For example, "see" finds realUser2 if present.
        var fragment = supportFragmentManager.findFragmentByTag("realUser"+position)
        if (fragment == null) {
            when (position) {
                0 -> {
                    fragment = RealUserFragment()
                    fragment.setPresenter(getRealPresenter())
                }
                1 -> {
                    fragment = RealUserFragment2()
                    fragment.setPresenter(getRealPresenter())
                }
                2 -> {
                    fragment = SeeRealUserFragment()
                    fragment.setPresenter(getRealPresenter())
                }
                else -> return
            }
            ft.add(R.id.container, fragment, "realUser${position}")
        } else {
            if (!fragment.isAdded)
                ft.add(R.id.container, fragment)
        }

        // Registration happens on every call, for both new and reused fragments, so the shared
        // presenter reports to the fragment being shown.
        getRealPresenter().register(fragment)
        if (lastFragment !== null) {
            ft.hide(lastFragment)
        }
        ft.show(fragment)
        // Unlike commit, this does not throw if called after state has been saved, but the
        // transaction may then be lost on restore.
        ft.commitAllowingStateLoss()
        lastNum = position
    }

    private var realPresenter: RealPresenter? = null

    /**
     * Creates the presenter on first use; every fragment receives this same instance.
     */
    private fun getRealPresenter(): RealPresenter {
        if (realPresenter == null) {
            realPresenter = RealPresenter()
        }
        return realPresenter!!
    }

    override fun onDestroy() {
        getRealPresenter().onDestroy()
        super.onDestroy()
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_base
    }

}
