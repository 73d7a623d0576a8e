/*
 * Hosts a CircleFrag in circleFragRoot. The fragment is added only when savedInstanceState is
 * null, because on re-creation the fragment manager restores the existing fragment and adding it
 * again would stack a second copy.
 */
package com.briledex.ecentm.consumer.core.circle

import android.os.Bundle
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.utils.SystemUtil

class CircleActivity : BaseActivity() {

    override fun getLayoutResource(): Int {
        return R.layout.activity_circle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            addFragment()
        }
    }

    /**
     * Adds a new CircleFrag into circleFragRoot when the activity is first created.
     */
    private fun addFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val frag = CircleFrag()
        transaction.add(R.id.circleFragRoot, frag)
        transaction.commit()
    }

    private var phone: String? = null
    /**
     * Stores the number in phone, then hands dialing to SystemUtil.callPhone with this activity as
     * the context.
     */
    fun callPhone(string: String) {
        this.phone = string
        SystemUtil.callPhone(this, string)
    }
}
