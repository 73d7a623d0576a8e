package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.getSplanString
import com.briledex.ecentm.consumer.widget.ItemPasswordLayout
import com.briledex.ecentm.consumer.widget.XNumberKeyboardView
import kotlinx.android.synthetic.main.frag_pay_psw.*

@SuppressLint("MissingSuperCall")
class Toxm1PayFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.PswView, XNumberKeyboardView.IOnKeyboardListener {


    // Set through setPresenter and null until then; every use goes through ?., so calls made
    // before that are skipped.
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

        // Once the password layout reports full input, the buffer goes to the presenter along with
        // this fragment, which then gets the outcome through pswSuccess, pswError, netError or
        // error.
        to_psw.setInputCompleteListener(object : ItemPasswordLayout.InputCompleteListener {
            override fun inputComplete(buffer: StringBuffer) {
                presenter?.toPayCashout(this@Toxm1PayFragment, buffer)
                // Every result callback puts the view back to content, ending this
                // loading state.
                multi_state_view.setViewState(MultiStateView.VIEW_STATE_LOADING)
            }
        })
        // Key presses from the custom number keyboard arrive in onInsertKeyEvent and
        // onDeleteKeyEvent, which feed the password layout.
        view_keyboard.setIOnKeyboardListener(this)


    }


    override fun onEmpty() {

    }


    // Builds the prompt from a fixed prefix plus the given text scaled by 1.25 through
    // getSplanString; a null argument leaves card_name unchanged.
    private fun setCardName(string: String?) {
        if (string == null) return

        val builder = SpannableStringBuilder("请输入6位")
        builder.append(getSplanString(string, 1.25f))
        card_name.setText(builder)
    }

    // Clearing on both hide and show means that earlier digits are never shown when the user comes
    // back to this screen.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        to_psw.clear()
    }

    // The route comes from the presenter's stored failure code, not from anything passed in: rc
    // "P" opens PAY_HANDLE, and any other value, including a null failure or presenter, opens
    // PAY_SUCCESS.
    override fun pswSuccess() {
        multi_state_view.setViewState(MultiStateView.VIEW_STATE_CONTENT)
        val activity = activity
        // Navigation happens only under BPayActivityV2; under any other host the loading state
        // ends and nothing else changes.
        if (activity is BPayActivityV2) {
            when (presenter?.failure?.rc) {
                "P" -> {
                    activity.addFragments(BPayActivityV2.PAY_HANDLE)
                }
                else -> {
                    activity.addFragments(BPayActivityV2.PAY_SUCCESS)
                }
            }


        }


    }

    override fun pswError(s: ErrorRsps?) {
        multi_state_view.setViewState(MultiStateView.VIEW_STATE_CONTENT)

        // Only code "16" keeps the user on this screen, clearing the digits and showing a tip
        // dialog; a null response falls to the else branch.
        when {
            s?.rc == "16" -> {
                to_psw.clear()
                showErrorTipDialogBySms(this, childFragmentManager, s)
            }
            s?.rc == "S" -> {
                toShowSuccess()
            }
            s?.rc == "B" -> {
                toShowError()
            }
            else -> {
                toShowError()
            }
        }


    }


    private fun toShowSuccess() {
        val activity = activity
        if (activity is BPayActivityV2) {
            activity.addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }

    private fun toShowError() {
        val activity = activity
        if (activity is BPayActivityV2) {
            activity.addFragments(BPayActivityV2.PAY_FAILURE)
        }

    }


    // A network failure goes straight to PAY_FAILURE and leaves the entered digits as they are.
    override fun netError() {
        multi_state_view.setViewState(MultiStateView.VIEW_STATE_CONTENT)
        val activity = activity
        if (activity is BPayActivityV2) {
            activity.addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }


    // Unlike netError, this stays on the screen and clears the digits so they can be entered
    // again.
    override fun error(s: ErrorRsps?) {
        multi_state_view.setViewState(MultiStateView.VIEW_STATE_CONTENT)
        to_psw.clear()

    }


    override fun onInsertKeyEvent(text: String?) {
        to_psw.editText.append(text)
    }

    // Deletion is left to the layout itself rather than done on editText directly.
    override fun onDeleteKeyEvent() {
        to_psw.onKeyDelete()
    }


}
