/*
 * Shows a fixed one-code-pay page with a title. The back arrow and the "to_main" view both call
 * onBackPressed, so each one leaves this screen just as the system back key does.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity

@SuppressLint("MissingSuperCall")
class OneQRPayActivity : BaseActivity() {
    override fun getLayoutResource(): Int {
        return R.layout.frag_topay
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tab_tv).apply {
            text = "一码付"
        }

        findViewById<ImageView>(R.id.tab_back).apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        // Despite its id, this does not start another screen.
        findViewById<TextView>(R.id.to_main).apply {
            setOnClickListener {
                onBackPressed()
            }
        }
    }
}
