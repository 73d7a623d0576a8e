/*
 * A payment screen where the user enters a password: a custom number keyboard feeds digits into a
 * password layout, and when the layout reports a complete entry the fragment passes the buffer to
 * the presenter and shows a loading state. The presenter then calls back one of pswSuccess,
 * pswError, netError or error. The first three switch the view back to content and, depending on
 * the outcome, may ask a BPayActivityV2 host to add a result page. setPresenter must run before
 * input completes, or the entry is dropped and only the loading state appears.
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

/**
 * @Description:    付款
 */
@SuppressLint("MissingSuperCall")
class Towc13PayFragment : DtBaseFragment(),PayContract.UnionpayView, PayContract.PswView, XNumberKeyboardView.IOnKeyboardListener {

    /**
     * Stays null until setPresenter runs, and every call to it goes through a safe call.
     */
    private var mPresenter:PayContract.Presenter?=null

    override fun setPresenter(presenter: PayContract.Presenter?) {
        mPresenter=presenter
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_pay_psw,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCardName("支付密码")
        // Completing the password entry is the only place in this fragment that starts a payment
        // request.
        requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).setInputCompleteListener(object:ItemPasswordLayout.InputCompleteListener{
            override fun inputComplete(buffer: java.lang.StringBuffer?) {
                mPresenter?.let {
                    // The !! makes a null buffer throw here rather than reach the presenter.
                    it.toPayCashout(this@Towc13PayFragment,buffer!!)
                }
                // The view stays in the loading state until a callback sets it back to content;
                // error() only clears the entry and leaves loading in place.
                requireView().findViewById<MultiStateView>(R.id.multi_state_view).setViewState(MultiStateView.VIEW_STATE_LOADING)
            }

        })
        requireView().findViewById<XNumberKeyboardView>(R.id.view_keyboard).setIOnKeyboardListener(this)
    }

    /**
     * 设置卡名称
     * @param cardName 卡名称
     */
    private fun setCardName(cardName: String?) {

        // A null name leaves the label's layout text unchanged. Otherwise the fixed prefix is
        // followed by the name, which is passed to getSplanString with 1.25f.
        if (cardName==null) return
        var name="请输入6位"
        var builder = SpannableStringBuilder(name)
        builder.append(getSplanString(cardName,1.25f))
        requireView().findViewById<TextView>(R.id.card_name).setText(builder)
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Clears any partly typed password whenever visibility changes, on both hiding and
        // showing.
        requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
    }
    override fun pswSuccess() {
        requireView().findViewById<MultiStateView>(R.id.multi_state_view).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        if (activity is BPayActivityV2){
            // The presenter's failure code picks the page. An rc of "P" goes to PAY_HANDLE.
            // Anything else, including a null failure, goes to PAY_SUCCESS.
            if (mPresenter?.failure?.rc=="P"){//付款中
               (activity as BPayActivityV2).addFragments(BPayActivityV2.PAY_HANDLE)
            }else{
               (activity as BPayActivityV2).addFragments(BPayActivityV2.PAY_SUCCESS)
            }
        }
    }

    override fun pswError(errorRsps: ErrorRsps?) {
        requireView().findViewById<MultiStateView>(R.id.multi_state_view).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        // Only rc "16" keeps the user on this screen, with the entry cleared and an error tip
        // dialog shown. Every other code, including a null response, leaves through toShowSuccess
        // or toShowError.
        if (errorRsps?.rc=="16"){//请输入正确密码
            requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
            showErrorTipDialogBySms(this,childFragmentManager,errorRsps)
        }else if (errorRsps?.rc=="S"){//付款成功
            toShowSuccess()
        }else if (errorRsps?.rc=="B") {//付款失败
            toShowError()
        }else{
            toShowError()
        }
    }

    private fun toShowSuccess() {
        if (activity is BPayActivityV2){
            (activity as BPayActivityV2).addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }
    private fun toShowError() {
        if (activity is BPayActivityV2){
            (activity as BPayActivityV2).addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }

    /**
     * A network failure also leads to the PAY_FAILURE page, once the view has been set back to
     * content.
     */
    override fun netError() {
        requireView().findViewById<MultiStateView>(R.id.multi_state_view).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        if (activity is BPayActivityV2){
            (activity as BPayActivityV2).addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }

    override fun error(errorRsps: ErrorRsps?) {
        requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
    }

    /**
     * Each key press appends its text to the layout's edit text; deletes are passed to
     * onKeyDelete.
     */
    override fun onInsertKeyEvent(text: String?) {
        requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).editText.append(text)
    }
    override fun onDeleteKeyEvent() {
        requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).onKeyDelete()
    }
    override fun onEmpty() {
    }
}
