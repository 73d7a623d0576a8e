package com.briledex.ecentm.consumer.core.share

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity

/**
 * The share page (ShareFragMain) as a screen of its own, opened from the main screen's share
 * button.
 */
@SuppressLint("MissingSuperCall")
class ShareActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.act_share

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "分享"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.share_content, ShareFragMain()).commit()
        }
    }
}
