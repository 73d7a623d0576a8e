/*
 * Loading screen that, each time it is shown, writes the session's selected channel name into the
 * payment_fun row.
 */
package com.briledex.ecentm.consumer.core.payment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R

@SuppressLint("MissingSuperCall")
class PaymentProgress : DtBaseFragment() {

    /**
     * Resolved at construction; throws if no payment session has been started.
     */
    private val payment = PaymentManager.getPaymentManager()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.status_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val info = payment.info
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only on show. The selection can change while this screen is hidden, for example
        // when PaymentListFragment sets selectBean, so the label is refreshed here rather than in
        // onViewCreated.
        if (!hidden) {
            val info = payment.info
            requireView().findViewById<SuperTextView>(R.id.payment_fun).setRightString(info?.selectBean?.channelName)
        }
    }
}
