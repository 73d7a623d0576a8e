/*
 * Shows the about screen, with a title, a back button, the installed version name and links to
 * feedback and the user manual. The layout id comes from getLayoutResource, and onCreate looks up
 * views only after super.onCreate.
 */
package com.briledex.ecentm.consumer.core.my

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.pojo.BannerBean

@SuppressLint("MissingSuperCall")
class AboutActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.act_my_about

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvTitle = findViewById<TextView>(R.id.tab_tv)
        tvTitle.text = getString(R.string.title_about)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_version)?.setTextColor(Color.RED)
        // Reads versionName for the package named by AppManager's instance. getPackageInfo throws
        // NameNotFoundException if that package cannot be found.
        findViewById<TextView>(R.id.tv_version)?.text = AppManager.getInstance().packageManager.getPackageInfo(AppManager.getInstance().packageName, 0).versionName
        // Feedback opens BackMsgActivity through an explicit intent.
        findViewById<RelativeLayout>(R.id.layout_feedback)?.setOnClickListener { startActivity(Intent(this@AboutActivity, BackMsgActivity::class.java)) }
        // The manual reuses Router.skipBanner by wrapping a route string in a BannerBean whose
        // first field is empty.
        findViewById<RelativeLayout>(R.id.layout_manual)?.setOnClickListener { Router.skipBanner(this@AboutActivity, BannerBean("", "用户手册", "APP://user-manual")) }
    }

}
