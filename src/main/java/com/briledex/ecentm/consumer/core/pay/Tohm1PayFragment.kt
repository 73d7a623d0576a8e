/*
 * Collects a payment password from an on-screen number keyboard, sends it to the presenter to
 * complete the payment, and then moves the host BPayActivityV2 to a result screen. Keys from
 * XNumberKeyboardView are forwarded into the ItemPasswordLayout. When that layout reports input
 * complete, toPayCashout is called and the MultiStateView switches to loading. The presenter
 * answers through pswSuccess, pswError, netError or error, and the first three restore the content
 * state before navigating or prompting.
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
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.getSplanString
import com.briledex.ecentm.consumer.widget.ItemPasswordLayout
import com.briledex.ecentm.consumer.widget.XNumberKeyboardView

@SuppressLint("MissingSuperCall")
class Tohm1PayFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.PswView, XNumberKeyboardView.IOnKeyboardListener {

    /**
     * Set through setPresenter and used only through safe calls, so nothing is sent or read while
     * it is null.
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
                        // Passing this fragment lets the presenter report back through pswSuccess,
                        // pswError, netError and error below.
                        presenter?.toPayCashout(this@Tohm1PayFragment, buffer)

                        // Loading is shown after the request is fired; pswSuccess, pswError and
                        // netError switch it back to content.
                        this@Tohm1PayFragment.view!!.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_LOADING
                    }
                })

        //设置键盘的监听
        view.findViewById<XNumberKeyboardView>(R.id.view_keyboard)
                .setIOnKeyboardListener(this)
    }

    /**
     * A null label returns early and leaves the heading as laid out; otherwise the label is styled
     * through getSplanString with factor 1.25f and appended after the lead-in.
     */
    private fun setCardName(string: String?) {
        if (string == null) return
        val stringBuilder = SpannableStringBuilder("请输入6位")
        stringBuilder.append(string.getSplanString(1.25f))

        view!!.findViewById<TextView>(R.id.card_name).text = stringBuilder
    }

    /**
     * Entered digits are cleared on every show or hide, so a returning user starts from an empty
     * field.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
    }


    /**
     * The next screen depends on the presenter's failure code: "P" goes to PAY_HANDLE, and any
     * other value, including a null failure, goes to PAY_SUCCESS.
     */
    override fun pswSuccess() {
        view!!.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT

        val hostActivity = activity
        // Navigation happens only inside BPayActivityV2; any other host just gets the content view
        // back.
        if (hostActivity is BPayActivityV2) {
            if(presenter?.failure?.rc == "P"){
                hostActivity.addFragments(BPayActivityV2.PAY_HANDLE)
            }else{
                hostActivity.addFragments(BPayActivityV2.PAY_SUCCESS)
            }
        }

    }


    /**
     * Code "16" clears the digits and shows the SMS error tip dialog, so the user stays here to
     * retry. "S" leads through toShowSuccess and every other code or a null response leads through
     * toShowError; both open PAY_FAILURE.
     */
    override fun pswError(s: ErrorRsps?) {
        view!!.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT

        if(s?.rc == "16"){
            view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
            showErrorTipDialogBySms(this, childFragmentManager, s)
        }else if(s?.rc == "S"){
            toShowSuccess()
        }else if(s?.rc == "B"){
            toShowError()
        }else{
            toShowError()
        }
    }

    private fun toShowSuccess(){
        val hostActivity = activity
        if (hostActivity is BPayActivityV2) {
            hostActivity.addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }

    private fun toShowError(){
        val hostActivity = activity
        if (hostActivity is BPayActivityV2) {
            hostActivity.addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }

    override fun netError() {
        view!!.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT
        val hostActivity = activity
        if (hostActivity is BPayActivityV2) {
            hostActivity.addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }

    /**
     * Only the entered digits are cleared; the MultiStateView is not touched here.
     */
    override fun error(s: ErrorRsps?) {
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
    }


    override fun onEmpty() {

    }

    /**
     * Typed keys are appended to the layout's edit text, whose own listener decides when to fire
     * inputComplete.
     */
    override fun onInsertKeyEvent(text: String?) {
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).editText.append(text)
    }

    override fun onDeleteKeyEvent() {
        view!!.findViewById<ItemPasswordLayout>(R.id.to_psw).onKeyDelete()
    }

}
