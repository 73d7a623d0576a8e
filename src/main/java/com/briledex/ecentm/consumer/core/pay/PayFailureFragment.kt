/*
 * Shows the failure messages from presenter.failure and offers two exits. One button finishes the
 * activity. The other asks a BPayActivityV2 host to cancel the payment. The text is set when the
 * view is created and again on every hidden change.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.model.api.ErrorRsps

@SuppressLint("MissingSuperCall")
class PayFailureFragment : DtBaseFragment(), PayContract.UnionpayView {
    private var presenter: PayContract.PayResultPresenter? = null

    override fun setPresenter(bean: PayContract.Presenter?) {
        // The cast throws ClassCastException if a non-null presenter of another Presenter type is
        // passed.
        this.presenter = bean as PayContract.PayResultPresenter?
    }

    override fun error(s: ErrorRsps?) {
    }

    override fun netError() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_fail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCardName(presenter?.failure)

        this.view!!.findViewById<TextView>(R.id.back_main).setOnClickListener {
            activity?.finish()
        }
        this.view!!.findViewById<TextView>(R.id.re_pay).setOnClickListener {
            toPay()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs on both hiding and showing, so the text always matches the presenter's latest
        // failure.
        setCardName(presenter?.failure)

    }

    private fun toPay() {
        val fm = activity
        // Only a BPayActivityV2 host can cancel. With any other activity the button does nothing.
        if (fm is BPayActivityV2) {
            fm.cancelPay()
        }
    }

    /**
     * Joins the msg entries, skipping any that equal the literal string "null", and puts a newline
     * after each kept entry. For example, ["Declined","null","Retry"] gives "Declined\nRetry\n". A
     * null bean or msg leaves the text empty.
     */
    private fun setCardName(bean: ErrorRsps?) {
        var s = ""
        bean?.msg?.let {
            for (s2 in it) {
                if (s2 != "null") {
                    s += (s2 + "\n")
                }
            }
        }
        view!!.findViewById<TextView>(R.id.card_name).run {
            text = s
        }
    }
}
