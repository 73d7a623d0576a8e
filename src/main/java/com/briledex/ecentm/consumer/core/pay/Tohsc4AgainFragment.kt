/*
 * Collects a six-digit payment password through a custom number keyboard and sends it to the
 * presenter when entry completes. Key presses go into the password layout; its completion listener
 * passes the buffer to toPayCashout and shows loading. pswSuccess or pswError then restores the
 * content state and, through the hosting activity, moves on to the SMS end step, the failure page
 * or an error dialog.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.text.SpannableStringBuilder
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
import kotlinx.android.synthetic.main.frag_pay_psw.*

@SuppressLint("MissingSuperCall")
class Tohsc4AgainFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.PswView, XNumberKeyboardView.IOnKeyboardListener {

    private var presenter: PayContract.Presenter? = null

    override fun setPresenter(bean: PayContract.Presenter?) {
        this.presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_psw, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setCardName("支付密码")

        to_psw.setInputCompleteListener(object : ItemPasswordLayout.InputCompleteListener {
            override fun inputComplete(buffer: StringBuffer) {
                // Called once the password layout reports all digits entered; the loading state
                // lasts until one of the result callbacks resets it.
                presenter?.toPayCashout(this@Tohsc4AgainFragment, buffer)
                multi_state_view.setViewState(MultiStateView.VIEW_STATE_LOADING)
            }
        })

        view_keyboard.setIOnKeyboardListener(this@Tohsc4AgainFragment)

    }

    private fun setCardName(cardName: String?) {
        if (cardName == null)
            return
        // The prompt is the fixed prefix followed by cardName as the span built by getSplanString
        // at scale 1.25f; a null name leaves the label unchanged.
        val spannable: SpannableStringBuilder = SpannableStringBuilder("请输入6位")
        spannable.append(
                getSplanString(cardName, 1.25f)
        )
        card_name.text = spannable

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs on both hide and show, so the field is always empty when the page returns.
        to_psw.clear()

    }

    override fun pswSuccess() {
        multi_state_view.setViewState(MultiStateView.VIEW_STATE_CONTENT)

        this@Tohsc4AgainFragment.activity?.apply {
            this.Tsuccess("密码正确，短信验证码已经发送")
        }
        toSendSms()
    }

    override fun pswError(s: ErrorRsps?) {
        multi_state_view.setViewState(MultiStateView.VIEW_STATE_CONTENT)
        to_psw.clear()

        // rc "16" and any unlisted code, including a null response, show the SMS error dialog; "S"
        // continues to the SMS step like a success; "B" opens the failure page.
        if (s?.rc == "16") {
            to_psw.clear()
            showErrorTipDialogBySms(this@Tohsc4AgainFragment, childFragmentManager, s)
        } else {
            if (s?.rc == "S") {
                toSendSms()
            } else if (s?.rc == "B") {
                toShowError()
            } else {
                showErrorTipDialogBySms(this@Tohsc4AgainFragment, childFragmentManager, s)
            }
        }
    }


    override fun error(s: ErrorRsps?) {
        to_psw.clear()
    }

    /**
     * 短信验证
     */
    private fun toSendSms() {
        (activity as? BPayActivityV2)?.apply {
            // Null when the presenter or its checkBack is null, and then passed to addFragments as
            // null.
            val code: String? = this@Tohsc4AgainFragment.presenter?.checkBack?.code
            addFragments(BPayActivityV2.PAY_END, code)
        }
    }

    private fun toShowError() {
        (activity as? BPayActivityV2)?.apply {
            addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }

    override fun netError() {
        to_psw.clear()

        multi_state_view.setViewState(MultiStateView.VIEW_STATE_CONTENT)
        showErrorTipDialog(this@Tohsc4AgainFragment, this@Tohsc4AgainFragment, getString(R.string.error_net))
    }


    override fun onInsertKeyEvent(text: String?) {
        // Keys from the on-screen keyboard are written straight into the password field's edit
        // text, and deletes go through onKeyDelete, so the system keyboard is not involved.
        to_psw.editText.append(text)
    }

    override fun onDeleteKeyEvent() {
        to_psw.onKeyDelete()
    }

    override fun onEmpty() {
    }


}
