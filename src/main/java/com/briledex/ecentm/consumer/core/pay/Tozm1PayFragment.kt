/*
 * Collects a payment password digit by digit from the custom number keyboard into an
 * ItemPasswordLayout, then hands the full buffer to the presenter's toPayCashout and switches the
 * page to its loading state. The presenter answers through pswSuccess, pswError, netError and
 * error. The first three set the content state back, and when the host is a BPayActivityV2 they
 * ask it to add a result fragment chosen from the response code. setPresenter must run before
 * input completes: with a null presenter the pay call is skipped, but the loading state is still
 * shown.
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
class Tozm1PayFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.PswView,
  XNumberKeyboardView.IOnKeyboardListener{

  /**
   * Stays null until setPresenter is called, and every call made through it with ?. is silently
   * skipped while it is null.
   */
  private var presenter : PayContract.Presenter? = null
  override fun setPresenter(bean: PayContract.Presenter?) {
    presenter = bean
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.frag_pay_psw,container,false)
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setCardName("支付密码")
    // The listener fires once the password layout reports the input as full, and passes the
    // entered digits as a StringBuffer.
    requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).setInputCompleteListener(object : ItemPasswordLayout.InputCompleteListener{
      override fun inputComplete(buffer: StringBuffer) {
        presenter?.toPayCashout(this@Tozm1PayFragment,buffer)
        requireView().findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_LOADING
      }
    })
    // Routes the keyboard's key presses to onInsertKeyEvent and onDeleteKeyEvent below.
    requireView().findViewById<XNumberKeyboardView>(R.id.view_keyboard).setIOnKeyboardListener(this)
  }

  /**
   * A null argument leaves card_name untouched; otherwise the label is a fixed prefix followed by
   * the given text, styled by getSplanString with a factor of 1.25F.
   */
  private fun setCardName(string: String?) {
    if (string == null)return
    val sbd = SpannableStringBuilder("请输入6位")

    sbd.append(getSplanString(string, 1.25F))

    val cardView = requireView().findViewById<TextView>(R.id.card_name)
    cardView.text = sbd
  }

  /**
   * Runs on both hide and show, so digits typed earlier never carry over when the fragment becomes
   * visible again.
   */
  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
  }



  /**
   * A presenter failure whose rc is "P" routes to PAY_HANDLE, while a null failure or any other rc
   * routes to PAY_SUCCESS; with any other host only the content state is restored.
   */
  override fun pswSuccess() {
    requireView().findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT
    if (activity is BPayActivityV2){
      if (presenter?.failure?.run { this.rc == "P" } == true){
        (activity as BPayActivityV2).addFragments(BPayActivityV2.PAY_HANDLE)
      }else{
        (activity as BPayActivityV2).addFragments(BPayActivityV2.PAY_SUCCESS)

      }
    }
  }


  /**
   * An rc of "16" clears the field and shows a dialog on the child fragment manager, so the user
   * stays on this screen; every other code, a null s included, ends in addFragments(PAY_FAILURE)
   * through the helpers.
   */
  override fun pswError(s: ErrorRsps?) {
    requireView().findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT
    if (s?.rc == "16"){
      requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
      val fmt = childFragmentManager
      showErrorTipDialogBySms(this,fmt,s)
    }else if (s?.rc == "S"){
      toShowSuccess()
    }else if (s?.rc == "B"){
      toShowError()
    }else{
      toShowError()
    }
  }

  /**
   * Requests PAY_FAILURE from a BPayActivityV2 host and does nothing for any other host.
   */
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
   * A network failure also leaves the loading state and requests PAY_FAILURE.
   */
  override fun netError() {
    requireView().findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT
    if (activity is BPayActivityV2){
      (activity as BPayActivityV2).addFragments(BPayActivityV2.PAY_FAILURE)
    }

  }

  /**
   * Only clears the entered digits, and leaves the multi-state view as it is.
   */
  override fun error(s: ErrorRsps?) {
    requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).clear()
  }

  override fun onEmpty() {

  }

  /**
   * Appends the key text to the layout's inner EditText.
   */
  override fun onInsertKeyEvent(text: String?) {
    requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).editText.append(text)
  }

  override fun onDeleteKeyEvent() {
    requireView().findViewById<ItemPasswordLayout>(R.id.to_psw).onKeyDelete()
  }
}
