/*
 * Runs a screen that binds a bank card. It loads the user's real-name details through the
 * presenter, sends an SMS code for a phone and card number, then submits that code to bind the
 * card. Presenter callbacks move the MultiStateView between loading, content and error, and the
 * error view's retry button loads the details again. getSms stores the card number and phone in
 * the presenter's shared card info, and toNext checks the fields against those stored values
 * before binding. After a successful bind, the presenter checks for a payment password.
 */
package com.briledex.ecentm.consumer.core.card

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.isTrue
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.commons.utils.parityEquals
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityMinSize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.card.contract.AddCardPresenter
import com.briledex.ecentm.consumer.core.card.contract.BindCardContract
import com.briledex.ecentm.consumer.core.my.ModifyPayPswActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BindCardInfo
import kotlinx.android.synthetic.main.act_add_card.*

@SuppressLint("MissingSuperCall")
class AddCardActivity : BaseActivity(), BindCardContract.BindView, MultiStateView.StateListener {

    // Created on first use. onCreate registers this view with it before the first info request.
    private val presenter: BindCardContract.BindPresenter by lazy { AddCardPresenter() }

    override fun onStateChanged(viewState: Int) {
        when (viewState) {
            MultiStateView.VIEW_STATE_ERROR -> {
                // The retry listener is attached each time the error state is entered. It switches
                // back to loading and repeats the info request.
                status_view.getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry)?.setOnClickListener {
                    status_view.viewState = MultiStateView.VIEW_STATE_LOADING
                    presenter.toGetInfo(this)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = getString(R.string.title_bind_card)
        tab_back.setOnClickListener { onBackPressed() }
        presenter.register(this)
        status_view.setStateListener(this)
        presenter.toGetInfo(this)
    }

    override fun InfoSuccess(bindCardInfo: BindCardInfo?) {
        status_view.viewState = MultiStateView.VIEW_STATE_CONTENT
        owner_name.text = bindCardInfo?.name
        card_owner_id.text = bindCardInfo?.identity
        // If either the name or the identity is blank, a dialog offers to leave or to go to
        // real-name verification. The buttons below are bound either way.
        if (bindCardInfo?.name.isNullOrBlank() || bindCardInfo?.identity.isNullOrBlank()) {
            showErrorTipDialog(this, getString(R.string.tip_title), getString(R.string.tip_no_real_user), getString(R.string.tip_cannot_real_name), getString(R.string.tip_go_to_real_name))?.apply {
                setDialogListener {
                    dismissAllowingStateLoss()
                    finish()
                }
                setDialogListener2 {
                    dismissAllowingStateLoss()
                    AppManager.getInstance().toReal()
                }
            }
        }
        // Both buttons are bound only here, so they get no handlers from this screen until the
        // info has loaded.
        to_get_sms.bindClick({ getSms() }, 2, this)
        to_next.bindClick({ toNext() }, 2, this)
    }

    override fun netError() {
        status_view.viewState = MultiStateView.VIEW_STATE_ERROR
    }

    override fun toError(s: ErrorRsps?) {
        showErrorTipDialogBySms(supportFragmentManager, s)
    }

    override fun bindCardSuccess() {
        AppManager.getInstance().postOnly(C.EventMsg.MSG_SUCCESS)
        // The result comes back through toPsw, hasPsw or checkPswError.
        presenter.toCheckPsw(this)
    }

    override fun toPsw() {
        showErrorTipDialog(this, getString(R.string.tip_title), resources.getString(R.string.tip_bind_card_success_but_no_pay_psd), getString(R.string.tip_cannot_set), getString(R.string.tip_go_to_set))?.apply {
            setDialogListener {
                dismissAllowingStateLoss()
                finish()
            }
            setDialogListener2 {
                dismissAllowingStateLoss()
                this@AddCardActivity.startActivity(Intent(this@AddCardActivity, ModifyPayPswActivity::class.java))
                finish()
            }
        }
    }

    override fun hasPsw() {
        Tsuccess(resources.getString(R.string.tip_bind_card_success))
        finish()
    }

    // A failed password check still counts the bind as done, so it shows the success toast and
    // closes.
    override fun checkPswError() {
        Tsuccess(resources.getString(R.string.tip_bind_card_success))
        finish()
    }


    override fun smsSuccess() {
        Tsuccess(resources.getString(R.string.tip_send_sms_success))
    }

    override fun smsError(s: ErrorRsps?) {
        // Cancels the callbacks tagged "timer", the countdown's tag. When the lambda gets true, it
        // puts back the resend label so a new code can be requested.
        handler.removeCallbacksAndMessages("timer", { time -> time.isTrue { to_get_sms.text = getString(R.string.tip_sms_again) } })
        showErrorTipDialogBySms(supportFragmentManager, s)
    }

    private fun toNext() {
        val sms = user_father.text.toString()
        val phone = card_owner_phone.text.toString()
        val card = card_num.text.toString()
        val info = presenter.getCardInfo()
        // The checks run left to right and stop at the first failure, each showing its own dialog.
        // The code must pass the size check with bounds 4 and 4. The phone and card must equal
        // what getSms stored, so editing either field after requesting a code blocks binding until
        // a new code is requested.
        if (sms.paritySize(4, 4, { showErrorTipDialog(this, R.string.error_sms_input) }) &&
                phone.parityEquals(info.mobile, { showErrorTipDialog(this, R.string.error_phone_change_to_get_sms) }) &&
                card.parityEquals(info.bankcardNo, { showErrorTipDialog(this, R.string.error_card_change_to_get_sms) })) {
            info.code = sms
            presenter.toBindCard(this, false)
        }
    }

    private fun getSms() {
        val phone = card_owner_phone.text.toString()
        val card = card_num.text.toString()
        // The phone must pass the size check with bounds 11 and 11 and match
        // empty-or-"1"-plus-ten-digits. For example, 13800000000 passes, while 23800000000 fails
        // the pattern. The card needs at least 5 characters.
        if (phone.paritySize(11, 11, { showErrorTipDialog(this, R.string.error_phone_input) })
                && phone.parity("^$|^1\\d{10}$", { showErrorTipDialog(this, R.string.error_phone_input) })
                && card.parityMinSize(5, { showErrorTipDialog(this, R.string.error_card_input) })) {
            val info = presenter.getCardInfo()
            info.bankcardNo = card
            info.mobile = phone
            // The countdown starts before the request, so the button shows the remaining time at
            // once.
            countDown1()
            presenter.toGetSms(this, false)
        }
    }

    // Stays -1 until the countdown's first callback.
    private var smsTime: Int = -1

    private fun countDown1() {

        // The callback's count is subtracted from 90. For example, a count of 30 shows 60, and a
        // count of 90 brings back the resend label.
        handler.timer(90, "timer", { times, _ ->
            smsTime = 90 - times.toInt()
            if (smsTime <= 0) {
                to_get_sms.text = getString(R.string.tip_sms_again)
            } else {
                to_get_sms.text = String.format(getString(R.string.tip_sms_count_down_time), smsTime)
            }
        })
    }

    override fun getLayoutResource(): Int = R.layout.act_add_card

}
