/*
 * Shows the rules text passed in the "detail" extra under a header and status bar recolored to
 * fenvetix_main_color. onTintStatusBar sets up the status bar through a lazily created helper, and
 * onCreate repaints the header views, sets the title and fills tv_detail.
 */
package com.briledex.ecentm.consumer.core.pospay

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity

/**
 * description: pos活动页面
 */
class POSRulesDetailActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.act_skb_pos_rules_detail

    override fun onTintStatusBar() {
        // Created only on the first call and reused on later calls.
        if (mStatusBarHelper == null) {
            mStatusBarHelper = StatusBarHelper(this, 1, 3)
        }
        mStatusBarHelper?.setColor(ContextCompat.getColor(AppManager.instance, R.color.fenvetix_main_color))
        mStatusBarHelper?.transparencyBar(this)
        // Status bar and header use fenvetix_main_color, so the title and back icon are switched to
        // white below.
        mStatusBarHelper?.StatusBarLightMode(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //修改头部
        findViewById<RelativeLayout>(R.id.layout_global_bar).setBackgroundColor(ContextCompat.getColor(AppManager.instance,R.color.fenvetix_main_color))
        findViewById<ImageView>(R.id.tab_back).setImageResource(R.drawable.a_ic_back_light)
        findViewById<TextView>(R.id.tab_tv).setTextColor(ContextCompat.getColor(AppManager.instance,R.color.all_white))
        findViewById<TextView>(R.id.tab_other).setTextColor(ContextCompat.getColor(AppManager.instance,R.color.all_white))
        //修改完成
        findViewById<ImageView>(R.id.tab_back).setOnClickListener{onBackPressed()}
        findViewById<TextView>(R.id.tab_tv).text = "活动规则"
        // This screen has no secondary action, so that header entry is hidden.
        findViewById<TextView>(R.id.tab_other).visibility = View.GONE

        // Without the extra this is null, and the TextView then shows no text.
        val detail : String? = intent.getStringExtra("detail")
        findViewById<TextView>(R.id.tv_detail).text = detail
    }
}
