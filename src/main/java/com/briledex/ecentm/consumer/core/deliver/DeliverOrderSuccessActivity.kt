/*
 * Shows an order-placed confirmation screen that closes itself after a three-second countdown
 * unless the user leaves first through either back control. onCreate sets up the title and
 * buttons, then builds the timer before starting it. onDestroy cancels the timer so its ticks and
 * its finish call stop once the screen is gone.
 */
package com.briledex.ecentm.consumer.core.deliver

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity

class DeliverOrderSuccessActivity :BaseActivity(){
    var timer: CountDownTimer?=null
  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      initTitle()
      // The timer stays null until this call builds it, so the safe-call start on the next line
      // would silently do nothing if the order were swapped.
      setTimerLength(3000)
      timer?.start()
  }
    private fun initTitle(){
        findViewById<TextView>(R.id.tab_tv).text="下单成功"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_back_now).setOnClickListener {
            finish()
        }
    }
    // Counts down in whole seconds and closes the screen when done
    private fun setTimerLength(num: Int) {
        timer = object : CountDownTimer(num.toLong(), 1000) {
            override fun onFinish() {
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 2999 ms remaining shows as "2s", not "3s".
                findViewById<TextView>(R.id.tv_time).text = "${millisUntilFinished / 1000}s"
            }
        }
    }
    /**
     * Supplies the layout that holds the title, back, countdown and back-now views looked up
     * above.
     */
    override fun getLayoutResource(): Int {
    return R.layout.activity_deliver_order_success
}

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }


}
