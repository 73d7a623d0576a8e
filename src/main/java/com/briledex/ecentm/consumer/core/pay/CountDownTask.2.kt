package com.briledex.ecentm.consumer.core.pay

import android.widget.TextView
import com.briledex.ecentm.consumer.R

internal class CountDownTask(private val fragment: Toxm1FirstFragment) : Runnable {


    override fun run() {

        // The view is read and countTime changed only inside the posted block, not on the executor
        // thread.
        fragment.handler.post {

            if (fragment.countTime < 0) {
                fragment.view!!.findViewById<TextView>(R.id.to_get_sms).text = fragment.getString(R.string.tip_sms_again)
                fragment.timer?.shutdownNow()
            } else {
                fragment.view!!.findViewById<TextView>(R.id.to_get_sms).text = String.format(fragment.getString(R.string.tip_sms_count_down_time), fragment.countTime)
                fragment.countTime--
            }
        }
    }
}
