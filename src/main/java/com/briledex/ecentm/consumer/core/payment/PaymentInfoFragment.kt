/*
 * Shows the order summary with the chosen payment channel and the price, and passes taps to
 * callbacks held on the payment manager's info object. When the view is created, an unset
 * selection defaults to the first channel. When the fragment is shown again after being hidden,
 * only the channel row is refreshed, so a selection made elsewhere appears without rebuilding the
 * view.
 */
package com.briledex.ecentm.consumer.core.payment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.utils.StringUtils

@SuppressLint("MissingSuperCall")
class PaymentInfoFragment : DtBaseFragment() {

    private val payment = PaymentManager.getPaymentManager()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_info, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val info = payment.info
        // An existing selection is kept; only a null one falls back to the first entry of funList,
        // and it stays null when the list is empty.
        if (info?.selectBean == null)
            info?.selectBean = info?.funList?.firstOrNull()

        view.findViewById<SuperTextView>(R.id.payment_name).setRightString(info?.name)
        view.findViewById<SuperTextView>(R.id.payment_fun).setRightString(info?.selectBean?.channelName)
        view.findViewById<TextView>(R.id.payment_price).text = StringUtils.formatPrice(info?.price)

        view.findViewById<SuperTextView>(R.id.payment_fun).setOnClickListener {
            info?.toFunName?.invoke()
        }
        // Pays with whatever selectBean holds at tap time, not the value it had when the view was
        // created.
        view.findViewById<TextView>(R.id.btn).setOnClickListener {
            info?.toPay?.invoke(info.selectBean)
        }

        view.findViewById<ImageView>(R.id.del)?.apply {
            setOnClickListener {
                activity?.finish()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hidden.not()) {
            val info = payment.info
            val select = info?.selectBean
            view!!.findViewById<SuperTextView>(R.id.payment_fun).setRightString(select?.channelName)

        }
    }
}
