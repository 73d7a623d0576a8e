/*
 * Collects a debit card number, phone number and SMS code for the user whose name and identity the
 * presenter loads, then binds the card. Data flows through the presenter's card info object:
 * getSms writes the number and phone into it, and toNext checks the entered fields against those
 * stored values before adding the code. A successful bind starts a payment password check, whose
 * three callbacks each decide how the screen closes. The SMS button label is driven by a
 * one-thread timer that shares smsTime with smsError.
 */
package com.briledex.ecentm.consumer.core.card

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEquals
import com.daotangbill.exlib.commons.utils.parityMinSize
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.card.contract.AddCardPresenter
import com.briledex.ecentm.consumer.core.card.contract.BindCardContract
import com.briledex.ecentm.consumer.core.my.ModifyPayPswActivity
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BindCardInfo

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 *************************************************************************************************
 * 描述： 输入预留信息
 *
 *************************************************************************************************
 **/
@SuppressLint("MissingSuperCall")
class AddDebitCardActivity : BaseActivity(), BindCardContract.BindView, MultiStateView.StateListener {

    /**
     * Created in onCreate and cleared in onDestroy, so every callback uses safe calls.
     */
    private var presenter: BindCardContract.BindPresenter? = null

    /**
     * At most one countdown executor is kept, and countDown1 replaces it on each new request.
     */
    private var timer1: ScheduledExecutorService? = null

    /**
     * Seconds left on the SMS countdown; any negative value makes the button show the retry text.
     */
    var smsTime = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = getString(R.string.title_add_debit_card)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }

        presenter = AddCardPresenter()
        presenter?.register(this)

        findViewById<MultiStateView>(R.id.status_view).setStateListener(this)
        // The retry button inside the error state reloads the holder info after switching back to
        // the loading state.
        findViewById<MultiStateView>(R.id.status_view).getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry)?.setOnClickListener {
            findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_LOADING
            presenter?.toGetInfo(this)
        }
    }

    /**
     * Runs each time the screen becomes visible, so the info reloads after returning from the
     * real-name screen.
     */
    override fun onStart() {
        super.onStart()
        findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_LOADING
        presenter?.toGetInfo(this)


    }

    /**
     * Fills in the holder details, warns if real-name data is missing, and only then wires the SMS
     * and next buttons.
     */
    @SuppressLint("SetTextI18n")
    override fun InfoSuccess(bindCardInfo: BindCardInfo?) {

        findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_CONTENT

        findViewById<TextView>(R.id.owner_name).text = bindCardInfo?.name

        findViewById<TextView>(R.id.card_owner_id).text = bindCardInfo?.identity

        // A blank name or identity opens a dialog: the first button closes this screen, and the
        // second opens real-name verification without finishing, so onStart reloads the info on
        // return.
        if (bindCardInfo?.name.isNullOrBlank() || bindCardInfo?.identity.isNullOrBlank()) {
            showErrorTipDialog(this, "提示", resources.getString(R.string.tip_no_real_user), "暂不实名", "我要实名")?.apply {
                setDialogListener {
                    dismissAllowingStateLoss()
                    finish()
                }

                setDialogListener2 {
                    dismissAllowingStateLoss()
                    this@AddDebitCardActivity.startActivity(Intent(this@AddDebitCardActivity, NewRealUserActivity::class.java))
                }
            }
        }
        // The 2 passed to bindClick is kept as given.
        findViewById<TextView>(R.id.to_get_sms).bindClick({
            getSms()
        }, 2, this)

        findViewById<TextView>(R.id.to_next).bindClick({

            toNext()
        }, 2, this)

    }

    override fun netError() {
        findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_ERROR
    }

    override fun toError(s: ErrorRsps?) {
        showErrorTipDialogBySms(supportFragmentManager, s)
    }

    override fun onStateChanged(viewState: Int) {

    }

    /**
     * Binding alone does not close the screen; the password check that follows picks toPsw, hasPsw
     * or checkPswError.
     */
    override fun bindCardSuccess() {

        presenter?.toCheckPsw(this)

    }

    /**
     * The card is already bound here, and both dialog buttons finish the screen, one after opening
     * the password setup.
     */
    override fun toPsw() {

        showErrorTipDialog(this, getString(R.string.tip_title), resources.getString(R.string.tip_bind_card_success_but_no_pay_psd), getString(R.string.tip_cannot_set), getString(R.string.tip_go_to_set))?.apply {
            setDialogListener {
                dismissAllowingStateLoss()
                finish()
            }
            setDialogListener2 {
                dismissAllowingStateLoss()
                this@AddDebitCardActivity.startActivity(Intent(this@AddDebitCardActivity, ModifyPayPswActivity::class.java))
                finish()
            }
        }
    }

    override fun hasPsw() {
        Tsuccess(resources.getString(R.string.tip_bind_card_success))
        finish()
    }

    /**
     * A failed password check still reports bind success, as in hasPsw.
     */
    override fun checkPswError() {
        Tsuccess(resources.getString(R.string.tip_bind_card_success))
        finish()
    }

    override fun smsSuccess() {
        Tsuccess(resources.getString(R.string.tip_send_sms_success))
    }

    /**
     * Zero makes the next timer tick show 0, then drop to -1 and show the retry text.
     */
    override fun smsError(s: ErrorRsps?) {
        smsTime = 0
        showErrorTipDialogBySms(supportFragmentManager, s)
    }

    /**
     * Validates the form against the values stored by getSms, then binds using the stored card
     * info.
     */
    private fun toNext() {

        val safeId = findViewById<EditText>(R.id.user_father).text.toString()
        val phone = findViewById<EditText>(R.id.card_owner_phone).text.toString()
        val cardNum = findViewById<EditText>(R.id.card_num).text.toString()
        val cardInfo = presenter?.getCardInfo()
        // Each check returns false on failure, which ends the method; its lambda shows the
        // matching error dialog.
        if (!safeId.paritySize(4, 4, {
                    showErrorTipDialog(this, R.string.error_sms_input)
                })) return
        // The phone and card number must match the ones the SMS was sent for, so editing either
        // after requesting a code blocks binding.
        if (!phone.parityEquals(cardInfo?.mobile, {
                    showErrorTipDialog(this, R.string.error_phone_change_to_get_sms)
                })) return
        if (!cardNum.parityEquals(cardInfo?.bankcardNo, {
                    showErrorTipDialog(this, R.string.error_card_change_to_get_sms)
                })) return

        cardInfo?.code = safeId

        presenter?.toBindCard(this, true)

    }

    /**
     * Validates phone and card number, stores them in the presenter's card info, then starts the
     * countdown and requests the SMS.
     */
    private fun getSms() {


        val phone = findViewById<EditText>(R.id.card_owner_phone).text.toString()
        val cardNum = findViewById<EditText>(R.id.card_num).text.toString()

        // The length check and the pattern work together: an empty string passes the pattern but
        // fails the length check, and 13800000000 passes both.
        if (!phone.paritySize(11, 11, {
                    showErrorTipDialog(this, R.string.error_phone_input)
                })) return
        if (!phone.parity("^$|^1\\d{10}$", {
                    showErrorTipDialog(this, R.string.error_phone_input)
                })) return
        if (!cardNum.parityMinSize(5, {
                    showErrorTipDialog(this, R.string.error_card_input)
                })) return
        val cardInfo = presenter?.getCardInfo()

        cardInfo?.bankcardNo = cardNum
        cardInfo?.mobile = phone

        // The countdown starts before the request, and smsError later cuts it short.
        countDown1()
        presenter?.toGetSms(this, true)

    }


    //倒数
    private fun countDown1() {
        // Any running executor is shut down first, so only one countdown updates the label.
        if (null == timer1) {
            timer1 = ScheduledThreadPoolExecutor(1)
        } else {
            timer1?.shutdownNow()
            timer1 = null
            timer1 = ScheduledThreadPoolExecutor(1)
        }
        // Starting at 90 with a first tick at delay 0, the label shows 90 down to 0 over 91 ticks
        // and the retry text from then on.
        smsTime = 90
        timer1?.scheduleWithFixedDelay({
            // The tick runs on the executor thread, so the label update is posted to the
            // activity's handler.
            handler.post {
                if (smsTime < 0) {
                    findViewById<TextView>(R.id.to_get_sms).text = getString(R.string.tip_sms_again)
                } else {
                    findViewById<TextView>(R.id.to_get_sms).text = String.format(getString(R.string.tip_sms_count_down_time), smsTime)
                    smsTime--
                }
            }
        }, 0, 1, TimeUnit.SECONDS)
    }


    override fun getLayoutResource(): Int {
        return R.layout.act_add_card
    }

    /**
     * Releases the presenter first and then stops the countdown so no further ticks update the
     * label.
     */
    override fun onDestroy() {

        presenter?.onDestroy()
        presenter = null

        timer1?.shutdownNow()
        timer1 = null

        super.onDestroy()
    }

    /**
     * The presenter is told to release here but is kept, and onStart calls toGetInfo on it again.
     */
    override fun onStop() {
        presenter?.onDestroy()
        super.onStop()
    }

}
