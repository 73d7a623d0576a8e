/*
 * Contact screen that sets its title, closes on the back icon and places a phone call through
 * SystemUtil.callPhone when the number is tapped. If a permission result for
 * C.permission.CALL_PHONE comes back granted, callPhone runs again, so the call can go ahead once
 * the user allows it.
 */
package com.briledex.ecentm.consumer.core.home

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.utils.SystemUtil

class ConsumerServiceActivity : BaseActivity() {


    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "联系客服"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.phone_num).bindClick({
            SystemUtil.callPhone(this@ConsumerServiceActivity)
        }, 2, this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Result arrays can be empty when the request is interrupted, so the size check must come
        // before reading index 0; only the first result is looked at.
        if (requestCode == C.permission.CALL_PHONE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SystemUtil.callPhone(this@ConsumerServiceActivity)

        }
    }


    override fun getLayoutResource(): Int {
        return R.layout.act_consumer_service
    }

}
