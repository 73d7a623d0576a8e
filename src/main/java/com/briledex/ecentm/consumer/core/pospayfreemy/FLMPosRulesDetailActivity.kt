/*
 * Shows a rules page: a fixed title, a back button, a hidden extra tab, and one image loaded
 * through Glide from the URL passed in the "imgUrl" extra.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class FLMPosRulesDetailActivity : BaseActivity() {
    override fun getLayoutResource(): Int = R.layout.act_flm_pos_rules_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        //标题
        findViewById<TextView>(R.id.tab_tv).text = "活动规则"
        findViewById<TextView>(R.id.tab_other).visibility = View.GONE
        // FLMPacketTaskActivity sets this extra only when it is non-empty; if the extra is absent,
        // getStringExtra yields null and that null is passed to the loader.
        val url = intent.getStringExtra("imgUrl")
        findViewById<ImageView>(R.id.img_url).loadImgUrlWithManager(Glide.with(this@FLMPosRulesDetailActivity),url,ImgOption.userOption)
    }
}
