/*
 * Shows a screen with a working back button and a fixed title over its layout; nothing here loads
 * or fills in any order data.
 */
package com.briledex.ecentm.consumer.core.pospay

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity

/***
 * description: 设备订单详情
 */
class DeviceOrderInfoActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.act_skb_buy_device_orderinfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener{onBackPressed()}
        findViewById<TextView>(R.id.tab_tv).text = "订单详情"
    }
}
