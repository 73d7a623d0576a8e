/*
 * Keeps one payment session in the companion object. startPayment stores a new PaymentManager for
 * the event, replacing any earlier one, and opens PaymentActivity. The navigation calls pass a
 * page code to the activity held in context, and they do nothing while manager or context is null.
 */
package com.briledex.ecentm.consumer.core.payment

import android.app.Activity
import android.content.Intent

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.model.event.PayMentEvent

class PaymentManager private constructor(val info: PayMentEvent?) {
    var context: PaymentActivity? = null


    companion object {

        private var manager: PaymentManager? = null

        fun startPayment(act: Activity, payMentEvent: PayMentEvent) {
            this.manager = PaymentManager(payMentEvent)
            act.startActivity(Intent(act, PaymentActivity::class.java))
        }

        /**
         * Throws IllegalStateException when no session has been started, or after clean.
         */
        @JvmStatic
        fun getPaymentManager() = manager
                ?: error("需要先startPayment")

        fun finish() {
            manager?.context?.finish()
        }

        fun toPswPager() {
            // Opens page 300 only when canUseWallet returns true; false or a missing wallet state
            // only logs an error.
            if (manager?.info?.walletState?.canUseWallet(manager?.info?.price)
                            ?: false) {
                manager?.context?.addFragment(300)
            } else {
                LoggerPrinter.e("无法使用余额支付")
            }
        }

        fun toInfoPager() {
            manager?.context?.addFragment(100)
        }

        fun toListPager() {
            manager?.context?.addFragment(200)
        }

        fun toInfoListPager() {
            manager?.context?.addFragment(150)
        }
    }

    /**
     * Also clears the shared companion instance, so getPaymentManager throws until the next
     * startPayment.
     */
    fun clean() {
        context = null
        manager = null
    }
}
