/*
 * Password entry screen. Key events from the number keyboard are forwarded to the
 * ItemPasswordLayout. When that layout reports a complete input, the text is stored in info.psw
 * and the session's toPswEnd callback runs. The back arrow runs toReturnBack, and the box is
 * cleared on every hide or show and on the keyboard's empty event.
 */
package com.briledex.ecentm.consumer.core.payment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.daotangbill.exlib.base.DtBaseFragment
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.event.PayMentEvent
import com.briledex.ecentm.consumer.widget.ItemPasswordLayout
import com.briledex.ecentm.consumer.widget.XNumberKeyboardView

@SuppressLint("MissingSuperCall")
class PaymentPswFragment : DtBaseFragment(), XNumberKeyboardView.IOnKeyboardListener {

    /**
     * Fetched at construction, so the fragment must be created after PaymentManager.startPayment.
     */
    private val payment = PaymentManager.getPaymentManager()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_psw, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val keyBoard = requireView().findViewById<XNumberKeyboardView>(R.id.view_keyboard)
        keyBoard.setIOnKeyboardListener(this)
        val info: PayMentEvent? = payment.info
        // psw is assigned before toPswEnd runs so the callback can read the entered password.
        requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).setInputCompleteListener { buffer ->
            info?.psw = buffer.toString()
            info?.toPswEnd?.invoke()
        }

        requireView().findViewById<ImageView>(R.id.turn_back).setOnClickListener {
            info?.toReturnBack?.invoke()
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // hidden is not checked, so entered digits are dropped both when leaving this page and
        // when returning to it.
        requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
    }

    override fun onInsertKeyEvent(text: String?) {
        val layout = requireView().findViewById<ItemPasswordLayout>(R.id.to_psw)
        // Keys are appended to the layout's edit text; ItemPasswordLayout decides when the input
        // is complete.
        layout.editText.append(text)
    }

    override fun onDeleteKeyEvent() {
        requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).onKeyDelete()
    }

    override fun onEmpty() {
        requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
    }

}
