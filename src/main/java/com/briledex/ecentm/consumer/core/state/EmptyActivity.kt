package com.briledex.ecentm.consumer.core.state

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity

/**
 * The placeholder for home items the app has no screen for.
 */
@SuppressLint("MissingSuperCall")
class EmptyActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.act_empty

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "敬请期待"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
    }
}
