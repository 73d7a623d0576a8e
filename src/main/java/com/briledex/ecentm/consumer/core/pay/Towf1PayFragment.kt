/*
 * Collects a payment password on a custom number keyboard, sends it to the injected presenter, and
 * moves the host payment activity to its next screen depending on which result callback arrives.
 * Key events from XNumberKeyboardView feed the ItemPasswordLayout. When entry completes, the
 * presenter is called and the screen shows a loading state. pswSuccess, pswError and netError then
 * restore the content state and add the next fragment to BPayActivityV2. Every view lookup uses
 * view!!, so these methods must only run while the fragment's view exists.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.annotation.Keep
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.getSplanString
import com.briledex.ecentm.consumer.widget.ItemPasswordLayout
import com.briledex.ecentm.consumer.widget.XNumberKeyboardView

@SuppressLint("MissingSuperCall")
@Keep
class Towf1PayFragment : DtBaseFragment(),
    PayContract.UnionpayView, PayContract.PswView, XNumberKeyboardView.IOnKeyboardListener {
    /**
     * Stays null until setPresenter runs; if input completes before then, the payment call is
     * skipped silently, but loading still shows.
     */
    private var presenter: PayContract.Presenter? = null
    override fun setPresenter(presenter: PayContract.Presenter?) {
        this.presenter = presenter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_pay_psw, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCardName("支付密码")
        // The result callbacks below switch back out of the loading state that this listener sets.
        this.view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).setInputCompleteListener { buffer ->
            presenter?.toPayCashout(this, buffer)
            this.view!!.findViewById<MultiStateView>(R.id.multi_state_view)
                .viewState = MultiStateView.VIEW_STATE_LOADING
        }
        // The fragment itself handles insert, delete and empty key events.
        this.view!!.findViewById<XNumberKeyboardView>(R.id.view_keyboard).setIOnKeyboardListener(this)
    }

    private fun setCardName(string: String?) {
        // A null label leaves card_name with its layout text.
        string?: return
        val builder = SpannableStringBuilder("请输入6位")
        // The label is appended through getSplanString(1.25F) after the fixed prefix, and both
        // parts are shown together as one text.
        builder.append(string.getSplanString(1.25F))
        val view = view!!.findViewById<TextView>(R.id.card_name)
        view.text = builder
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs on both hiding and showing, so a re-shown fragment never keeps earlier digits.
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
    }

    override fun pswSuccess() {
        view!!.findViewById<MultiStateView>(R.id.multi_state_view)
            .viewState = MultiStateView.VIEW_STATE_CONTENT
        val hostActivity = activity
        // Navigation happens only under BPayActivityV2; any other host just sees the content
        // state.
        if (hostActivity is BPayActivityV2) {
            val failure = presenter?.failure
            // For example, a presenter failure with rc "P" leads to PAY_HANDLE, while a null
            // failure, a null presenter or any other rc leads to PAY_SUCCESS.
            if (failure?.rc == "P") {
                hostActivity.addFragments(BPayActivityV2.PAY_HANDLE)
            } else {
                hostActivity.addFragments(BPayActivityV2.PAY_SUCCESS)
            }
        }
    }

    override fun pswError(s: ErrorRsps?) {
        view!!.findViewById<MultiStateView>(R.id.multi_state_view)
            .viewState = MultiStateView.VIEW_STATE_CONTENT
        // Only "16" keeps this screen: the digits are cleared for re-entry and the SMS error
        // dialog opens. Every other code, null included, ends at addFragments(BPayActivityV2.PAY_FAILURE), because both
        // helpers do the same thing.
        if (s?.rc == "16") {
            view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
            showErrorTipDialogBySms(this, childFragmentManager, s)
        }else if(s?.rc == "S"){
            toShowSuccess()
        }else if(s?.rc == "B"){
            toShowError()
        }else {
            toShowError()
        }
    }
    private fun toShowSuccess() {
        val hostActivity = activity
        if (hostActivity is BPayActivityV2) {
            hostActivity.addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }

    private fun toShowError() {
        val hostActivity = activity
        if (hostActivity is BPayActivityV2) {
            hostActivity.addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }


    override fun netError() {
        // A network error ends the same way as a non-"16" pswError, at PAY_FAILURE.
        view!!.findViewById<MultiStateView>(R.id.multi_state_view).viewState =
            MultiStateView.VIEW_STATE_CONTENT
        val hostActivity = activity
        if (hostActivity is BPayActivityV2) {
            hostActivity.addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }

    override fun error(s: ErrorRsps?) {
        // Only the digits are cleared; the multi-state view state is left as it was.
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
    }

    override fun onInsertKeyEvent(text: String?) {
        val layout = view!!.findViewById<ItemPasswordLayout>(R.id.to_psw)
        // Each key's text is appended to the password field's edit text.
        layout.editText.append(text)
    }

    override fun onDeleteKeyEvent() {
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).onKeyDelete()
    }

    /**
     * Empty-key events do nothing.
     */
    override fun onEmpty() {}
}
