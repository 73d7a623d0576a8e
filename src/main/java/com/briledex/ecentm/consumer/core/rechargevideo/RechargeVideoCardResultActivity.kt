/*
 * Shows the outcome of a video card payment. It registers with AppManager in onCreate and
 * unregisters in onDestroy, and while registered it receives a PayRespEvent on the main thread.
 * The event fills in the product name, face price and mobile number.
 */
package com.briledex.ecentm.consumer.core.rechargevideo

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.event.PayRespEvent
import com.briledex.ecentm.consumer.utils.StringUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RechargeVideoCardResultActivity :BaseActivity(){
    override fun getLayoutResource(): Int {
       return R.layout.act_recharge_videocard_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        AppManager.getInstance().register(this)

    }

    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        // Unregistering happens before super.onDestroy, so no event is delivered to this activity
        // while it is being torn down.
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Because it is sticky, the most recently posted PayRespEvent can still reach this method when
     * the activity registers, even if it was posted before this screen opened.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun initView(t: PayRespEvent) {
        findViewById<TextView>(R.id.tab_name).text = t.recharegeName
        // The price goes through StringUtils.formatPrice and gets a yuan sign in front of it.
        findViewById<TextView>(R.id.tv_facePrice).text = "￥"+StringUtils.formatPrice( t.price)
        findViewById<TextView>(R.id.tv_mobile).text = t.mobile

    }
}
