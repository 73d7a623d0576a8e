/*
 * Handles taps on the bind-card control of FLMMainActivity by branching on the current user's
 * debitCardStatus. With status S it either asks the user to confirm unbinding the card or runs the
 * activity's checkUserInfoOfFlm with Opt_cashCardFlag. Statuses O and P show an under-review
 * notice. Every other status reaches a shared prompt at the bottom that can open
 * ReceivablesCardActivity, and status F only changes that prompt's message.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.core.card.ReceivablesCardActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog

internal class BindCardClickListener(private val activity: FLMMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        var desc = "请您先完善收款权限"
        when (UserRepertory.getUser().debitCardStatus) {
            "F" -> desc = "您提交的收款权限审核失败，请重新提交"
            "S" -> {
                // isBindCard is read here and cleared when the unbind is confirmed, so the next
                // tap takes the checkUserInfoOfFlm branch until something sets it again.
                if (activity.isBindCard) {
                    val dialog = activity.showErrorTipDialog(activity, "解绑银行卡", "确定解除绑定此卡吗？ ", "取消", "确认")
                    dialog?.setDialogListener { dialog.dismissAllowingStateLoss() }
                    dialog?.setDialogListener2 {
                        val bundle = Bundle()
                        bundle.putString("cardIdx", activity.bankCard?.cardIdx)
                        bundle.putString("cardNo", activity.bankCard?.cardNo)
                        bundle.putString("mobileNo", UserRepertory.userPhone)
                        // The flags and the label change before requestRemoteCashCardNoDelete is
                        // sent, and this listener never restores them whatever the request's
                        // outcome.
                        activity.isBindCard = false
                        activity.unbindCardType = 2
                        AppManager.getInstance().flmWrap?.requestRemoteCashCardNoDelete(bundle, activity)
                        activity.findViewById<TextView>(R.id.tv_bind_card).text = "未绑定"
                        dialog.dismissAllowingStateLoss()
                    }
                    // Both S branches and the O/P branch return early so that they skip the
                    // receiving-permission prompt below.
                    return
                } else {
                    activity.checkUserInfoOfFlm(activity.Opt_cashCardFlag)
                    return
                }
            }
            "O", "P" -> {
                activity.showErrorTipDialog(activity, "您提交的收款权限目前正在审核中，请稍后再试")
                return
            }
            else -> {
            }
        }
        val dialog = activity.showErrorTipDialog(activity, "收款权限", desc, "取消", "确认")
        dialog?.setDialogListener { dialog.dismissAllowingStateLoss() }
        dialog?.setDialogListener2 {
            dialog.dismissAllowingStateLoss()
            activity.startActivity(Intent(activity, ReceivablesCardActivity::class.java))
        }
        // The back key and taps outside cannot close this prompt, so it can only be closed through
        // its two buttons.
        dialog?.isCancelable = false
    }
}
