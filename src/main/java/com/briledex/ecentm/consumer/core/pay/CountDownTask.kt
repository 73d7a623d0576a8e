package com.briledex.ecentm.consumer.core.pay

import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.briledex.ecentm.consumer.R
import java.util.concurrent.ScheduledExecutorService

/**
 * The SMS countdown of Tohk1AgainFragment and Toxm1FirstFragment: each keeps its own count and timer.
 */
interface CountDownHost {
    var countTime: Int
    var timer: ScheduledExecutorService?
}

internal class CountDownTask<T>(private val fragment: T) : Runnable where T : DtBaseFragment, T : CountDownHost {

    override fun run() {
        // The text update and the read and decrement of countTime all run inside the block posted
        // to the fragment's handler, not on the executor thread.
        fragment.handler.post {
            // A negative count means finished: the tip is restored and the timer is stopped.
            if (fragment.countTime < 0) {
                val tips = fragment.view!!.findViewById<TextView>(R.id.to_get_sms)
                tips.text = fragment.getString(R.string.tip_sms_again)
                fragment.timer?.shutdownNow()
            } else {
                val tips = fragment.view!!.findViewById<TextView>(R.id.to_get_sms)
                tips.text = String.format(fragment.getString(R.string.tip_sms_count_down_time), fragment.countTime)
                fragment.countTime--
            }
        }
    }
}
