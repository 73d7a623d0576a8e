/*
 * Shows a red-packet dialog that lets the user claim a profit with one network request, then
 * switches the same view into a claimed state. Callers must call setProfitBean before the user
 * taps confirm, because it builds the request body and stores the amount shown after success.
 * Tapping confirm runs obtainProfit, which keeps at most one call in obtainProfitCall and clears
 * it in onEnd. The show and dismiss overrides play a sound and absorb exceptions from the fragment
 * transaction.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Terror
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

class NotifyLklXLPRedPacketDialogFrag : DialogFragment() {
    private var obtainProfitBean: ToGetProfitTipsBean? = null
    private var profitTipsId: String? = null
    private var money: Int = 0
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The click listener captures the inflated view, so the success callback edits this same
        // layout rather than looking it up through the fragment.
        val view = activity?.layoutInflater?.inflate(R.layout.frag_notify_lkl_xlp_red_packet, null)
        view?.findViewById<View>(R.id.iv_sure)?.setOnClickListener {
            obtainProfit(view)
        }
        view?.findViewById<View>(R.id.iv_close)?.setOnClickListener { dismiss() }
        val dialog = Dialog(activity, R.style.dialog)
        dialog.setContentView(view)
        return dialog
    }

    /**
     * Holds the request in flight; non-null means a claim is pending.
     */
    private var obtainProfitCall: Call<BaseRsps<String>>? = null
    private fun obtainProfit(view: View?) {

        // Without setProfitBean there is no request body, so a tap only shows a toast.
        if (obtainProfitBean == null) {
            activity?.let {
                Tinfo(it, "本地数据错误，请重试")
            }
            return
        }

        // A tap while a request is pending cancels that request and returns without sending a new
        // one.
        if (obtainProfitCall != null) {
            obtainProfitCall?.cancel()
            obtainProfitCall = null
            return
        }
        val act = activity
        // Only a BaseActivity host gets a progress dialog; onEnd checks the same captured act to
        // close it.
        if (act is BaseActivity) {
            act?.showProgressDialog()
        }
        obtainProfitCall = ApiService.instance.obtainProfit(obtainProfitBean!!)
        obtainProfitCall?.enqueue(object :
            BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                // Swaps the background and hides the first group of views, including the confirm
                // button, so the claim cannot be tapped again from this layout.
                view?.findViewById<FrameLayout>(R.id.fl_content)?.setBackgroundResource(R.drawable.red_packet_lkl_xlp_bg2)
                view?.findViewById<View>(R.id.img_xlp_head1)?.visibility = View.GONE
                view?.findViewById<View>(R.id.tv_tips1)?.visibility = View.GONE
                view?.findViewById<View>(R.id.tv_tips2)?.visibility = View.GONE
                view?.findViewById<View>(R.id.tv_tips3)?.visibility = View.GONE
                view?.findViewById<View>(R.id.iv_sure)?.visibility = View.GONE
                view?.findViewById<View>(R.id.img_xlp_head2)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.tv_tips4)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.tv_tips5)?.visibility = View.VISIBLE
                // money is the value given to setProfitBean, or 0 if none was given.
                view?.findViewById<TextView>(R.id.tv_tips5)
                    ?.setText("恭喜你\n领到${StringUtils.formatPrice(money)}元")
                activity?.let {
                    Tinfo(it, "恭喜你！领到红包")
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                activity?.let {
                    Terror(it, "${s?.toString()}")
                }
            }

            // Clearing the field here lets a later tap start a new request instead of taking the
            // cancel branch.
            override fun onEnd() {
                super.onEnd()
                if (act is BaseActivity) {
                    act?.proDialogDismiss()
                }
                obtainProfitCall?.cancel()
                obtainProfitCall = null
            }
        })
    }

    /**
     * Stores the id and amount and builds the request body; the remaining body fields are fixed
     * values.
     */
    fun setProfitBean(profitTipsId: String?, money: Int = 0) {
        this.profitTipsId = profitTipsId
        this.money = money
        obtainProfitBean = ToGetProfitTipsBean(
            profitTipsId
            , ""
            , ""
            , ""
            , ""
            , 10
            , 1
            , 0
        )
    }

    override fun show(manager: FragmentManager, tag: String) {
        // The sound plays before the show attempt, so it plays even when the show fails.
        SoundUtil.playSound(R.raw.red_sound)
        // When the fragment is not yet added, any exception from the transaction is swallowed; an
        // already-added fragment calls super.show without that guard.
        if (!isAdded)
            try {
                super.show(manager, tag)
            } catch (e: Exception) {

            }
        else
            super.show(manager, tag)
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }
}
