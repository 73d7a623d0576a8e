/*
 * Shows the result of a fuel card payment taken from a sticky PayRespEvent. The screen registers
 * with AppManager in onCreate and unregisters in onDestroy before the base cleanup runs. Leaving
 * by the back arrow or by system back opens RechargePetroMainActivity after the default back
 * handling.
 */
package com.briledex.ecentm.consumer.core.rechargepetro

import android.annotation.SuppressLint
import android.content.Intent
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

@SuppressLint("MissingSuperCall")
class RechargePetroCardResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        AppManager.getInstance().register(this)
    }

    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }

    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun getEvent(t: PayRespEvent) {
        // StoreName fills both the title and the item name, and the price gets a yuan sign in
        // front.
        this.findViewById<TextView>(R.id.tv_itemTitle).text = t.StoreName
        this.findViewById<TextView>(R.id.tv_itemName).text = t.StoreName
        this.findViewById<TextView>(R.id.tv_payPrice).text = "￥" + StringUtils.formatPrice(t.price)
    }


    /**
     * The back arrow also calls this method, so both ways out open the main recharge screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.startActivity(Intent(this, RechargePetroMainActivity::class.java))
    }

    override fun getLayoutResource() = R.layout.act_recharge_petrocard_result
}
