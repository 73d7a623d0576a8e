/*
 * Asks the user to re-enter the payment password and, once the presenter accepts it, moves the
 * host BPayActivityV2 to the PAY_END step with the presenter's checkBack code. Keyboard keys fill
 * the ItemPasswordLayout, and a complete entry calls toPayCashout while a loading view shows.
 * Unlike a one-shot payment screen, most failures keep the user here: the digits are cleared and
 * an error dialog is shown. Only code "B" leaves for PAY_FAILURE.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.getSplanString
import com.briledex.ecentm.consumer.widget.ItemPasswordLayout
import com.briledex.ecentm.consumer.widget.XNumberKeyboardView

@SuppressLint("MissingSuperCall")
class Tohs1AgainFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.PswView, XNumberKeyboardView.IOnKeyboardListener {

    /**
     * Assigned by setPresenter; the safe calls skip the request and pass a null checkBack code
     * while it is unset.
     */
    private var presenter: PayContract.Presenter? = null

    override fun setPresenter(bean: PayContract.Presenter?) {
        presenter = bean
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_psw,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setCardName("支付密码")

        view.findViewById<ItemPasswordLayout>(R.id.to_psw)
                .setInputCompleteListener(object : ItemPasswordLayout.InputCompleteListener {
                    override fun inputComplete(buffer: StringBuffer) {
                        presenter?.toPayCashout(this@Tohs1AgainFragment, buffer)

                        // Loading stays on until pswSuccess, pswError or netError restores the
                        // content view.
                        this@Tohs1AgainFragment.view!!.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_LOADING
                    }
                })

        //设置键盘的监听
        view.findViewById<XNumberKeyboardView>(R.id.view_keyboard)
                .setIOnKeyboardListener(this)
    }

    private fun setCardName(string: String?) {
        if (string == null) return
        val stringBuilder = SpannableStringBuilder("请输入6位")
        stringBuilder.append(string.getSplanString(1.25f))

        view!!.findViewById<TextView>(R.id.card_name).text = stringBuilder
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Clearing on every visibility change means a revisit never shows stale digits.
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
    }


    /**
     * A confirmation toast is shown and then the flow goes straight to the SMS step.
     */
    override fun pswSuccess() {
        view!!.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT
        activity?.Tsuccess("密码正确，短信验证码已经发送")

        toSendSms()
    }


    /**
     * The digits are cleared first. "16" and any unmatched code, including a null response, open
     * the SMS error tip dialog and stay here. "S" continues to the SMS step as on success, and "B"
     * goes to PAY_FAILURE.
     */
    override fun pswError(s: ErrorRsps?) {
        view!!.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
        if(s?.rc == "16"){
            view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
            showErrorTipDialogBySms(this, childFragmentManager, s)
        }else if(s?.rc == "S"){
            toSendSms()
        }else if(s?.rc == "B"){
            toShowError()
        }else{
            showErrorTipDialogBySms(this, childFragmentManager, s)
        }
    }

    private fun toSendSms(){
        val hostActivity = activity
        if (hostActivity is BPayActivityV2) {
            // The presenter's checkBack code is forwarded to PAY_END; it is null when either the
            // presenter or checkBack is null.
            hostActivity.addFragments(BPayActivityV2.PAY_END,presenter?.checkBack?.code)
        }
    }

    private fun toShowError(){
        val hostActivity = activity
        if (hostActivity is BPayActivityV2) {
            hostActivity.addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }

    /**
     * A network error keeps the user on this screen with an error_net dialog rather than
     * navigating; requireContext throws if the fragment is detached.
     */
    override fun netError() {

        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
        view!!.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT

        showErrorTipDialog(this, this, requireContext().getString(R.string.error_net))
    }

    override fun error(s: ErrorRsps?) {
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
    }


    override fun onEmpty() {

    }


    /**
     * Each keyboard key is appended to the layout's edit text, which triggers inputComplete when
     * the layout considers the entry full.
     */
    override fun onInsertKeyEvent(text: String?) {
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).editText.append(text)
    }

    override fun onDeleteKeyEvent() {
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).onKeyDelete()
    }

}
