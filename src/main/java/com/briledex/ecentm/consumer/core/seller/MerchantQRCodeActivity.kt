/*
 * Shows the activity_merchant_qrcode layout under a gold-tinted status bar; onCreate adds nothing
 * beyond BaseActivity.
 */
package com.briledex.ecentm.consumer.core.seller

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity

class MerchantQRCodeActivity() : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onTintStatusBar() {
        // Builds the helper only on the first tint and reuses it afterwards; the colour is read
        // through AppManager.instance as the context.
        if (mStatusBarHelper == null) {
            mStatusBarHelper = StatusBarHelper(this, 1, 3)
        }
        mStatusBarHelper!!.setColor(ContextCompat.getColor(AppManager.instance, R.color.colorMainGold))
        mStatusBarHelper!!.transparencyBar(this)
        mStatusBarHelper!!.StatusBarLightMode(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_merchant_qrcode
    }
}
