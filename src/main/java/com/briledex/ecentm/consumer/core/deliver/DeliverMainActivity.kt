/*
 * Sets up the activity_deliver_main layout and writes a fixed label into the title bar's tab_tv
 * text view; this activity does nothing else.
 */
package com.briledex.ecentm.consumer.core.deliver

import android.os.Bundle
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity

class DeliverMainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle()

    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tab_tv).text = "商城"
    }


    override fun getLayoutResource(): Int {
        return R.layout.activity_deliver_main
    }
}
