/*
 * Shows a training allowance dialog whose open button claims an amount from the server through
 * ApiService.obtainProfit. setProfitBean must be called before the user taps open, because
 * obtainProfit refuses to run without the request bean it builds. setInterface optionally
 * registers a listener for the open and close events. A successful claim swaps the dialog to its
 * second content view and sets isOpen, which the close button later reports to the listener. show
 * plays a sound before attaching, and both show and dismiss catch base-class exceptions.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Tinfo
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ToGetProfitTipsBean
import com.briledex.ecentm.consumer.utils.SoundUtil
import com.briledex.ecentm.consumer.utils.StringUtils
import retrofit2.Call

class TrainingAllowanceDialogFrag : DialogFragment() {

    /**
     * Non-null while a claim request runs. obtainProfit uses it as a guard, and onEnd clears it.
     */
    private var obtainProfitCall: Call<BaseRsps<String>>? = null
    private var dialogInterface: DialogInterface? = null
    private var obtainProfitBean: ToGetProfitTipsBean? = null
    private var profitTipsId: String? = null
    private var money: Int = 0
    /**
     * True only after a successful claim. The close button passes it to the listener and then
     * resets it.
     */
    private var isOpen :Boolean = false
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = activity?.layoutInflater?.inflate(R.layout.frag_dialog_train_allowance, null)
        view?.findViewById<View>(R.id.btn_open)?.setOnClickListener { obtainProfit(view) }
        view?.findViewById<View>(R.id.btn_close)?.setOnClickListener {
            dismiss()
            // Dismisses first, then tells the listener whether a claim succeeded during this
            // showing.
            dialogInterface?.close(isOpen)
            isOpen = false
        }
        val dialog = Dialog(activity, R.style.dialog)
        dialog.setContentView(view)
        return dialog
    }

    private fun obtainProfit(view: View?) {
        if (obtainProfitBean == null) {
            activity?.let { Tinfo(it, "本地数据错误，请重试") }
            return
        }

        // A second tap while a request runs cancels that request and returns without sending a new
        // one.
        if (obtainProfitCall != null) {
            obtainProfitCall?.cancel()
            obtainProfitCall = null
            return
        }

        val act = activity
        // The progress dialog is shown only when the host is a BaseActivity. onEnd checks the same
        // captured act, so show and dismiss stay paired.
        if (act is BaseActivity) {
            act.showProgressDialog()
        }

        obtainProfitCall = ApiService.getInstance().obtainProfit(obtainProfitBean!!)
        obtainProfitCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                // Switches to the claimed state: content2 is shown, and content1 and the open
                // button are hidden, so this view offers no second claim.
                view?.findViewById<View>(R.id.layout_content2)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.layout_content1)?.visibility = View.GONE
                view?.findViewById<View>(R.id.btn_open)?.visibility = View.GONE
                dialogInterface?.open()
                // Shows the amount passed to setProfitBean, formatted with the yuan suffix.
                view?.findViewById<TextView>(R.id.tv_money)?.text = "${StringUtils.formatPrice(money)}元"

                isOpen = true

                activity?.let { it -> Tinfo(it, "恭喜你！获得培训津贴") }
            }

            // Errors change no views, and isOpen stays false.
            override fun onError(code: Int?, s: ErrorRsps?) {
            }

            override fun onEnd() {
                super.onEnd()
                if (act is BaseActivity) {
                    act.proDialogDismiss()
                }
                obtainProfitCall?.cancel()
                obtainProfitCall = null
            }
        })
    }

    /**
     * Stores the id and amount, and builds the request bean from them with fixed values for the
     * remaining fields. When money is left at 0, the success text shows a formatted zero.
     */
    fun setProfitBean(profitTipsId: String?, money: Int = 0) {
        this.profitTipsId = profitTipsId
        this.money = money
        this.obtainProfitBean = ToGetProfitTipsBean(profitTipsId, "", "", "", "", 10, 1, money)
    }

    fun setInterface(dialogInterface: DialogInterface) {
        this.dialogInterface = dialogInterface
    }

    /**
     * The listener receives open after a successful claim, and close after the close button, along
     * with whether a claim succeeded.
     */
    interface DialogInterface {
        fun open()
        fun close(isOpen :Boolean)
    }

    override fun show(manager: FragmentManager, tag: String) {
        // The sound plays on every call, even when attaching fails and the exception is swallowed.
        SoundUtil.playSound(R.raw.red_sound)
        if (!isAdded) {
            try {
                super.show(manager, tag)
            } catch (e: Exception) {
            }
        } else {
            super.show(manager, tag)
        }
    }

    /**
     * Exceptions from the base dismiss are caught and ignored, as in the close handler's path.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        }catch (e:Exception){}
    }
}
