/*
 * Validates the debit card form of CashoutRoleActivity, asks the API for the bank name of the
 * entered card, then opens SelectBranchBankActivity with that name and the chosen city. Each check
 * that fails shows an error and ends invoke early. The activity's getBankNameCall field holds the
 * request in flight, and the callback writes the result back into debitAdapter.
 */
package com.briledex.ecentm.consumer.core.cashoutrole

import android.content.Intent

import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.parityMinSize
import com.daotangbill.exlib.commons.utils.paritySize
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.core.seller.SelectBranchBankActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps

internal class SelectBranchBankAction(private val activity: CashoutRoleActivity) : () -> Unit {
    override fun invoke() {
        // A card number shorter than 10 characters is rejected with the card error tip.
        if (!activity.debitAdapter?.cardNo.parityMinSize(10) {
                showErrorTipDialog(activity, R.string.error_card_input)
            }) return

        // The phone must be exactly 11 characters long before the pattern check below runs.
        if (!activity.debitAdapter?.cardPhone.paritySize(11, 11) {
                showErrorTipDialog(activity, R.string.error_phone_input)
            }) return

        // Empty, or 11 digits starting with 1
        if (!activity.debitAdapter?.cardPhone.parity("^$|^1\\d{10}$") {
                showErrorTipDialog(activity, R.string.error_phone_input)
            }) return

        // No lookup runs until an account city is chosen; parityEmpty shows its prompt otherwise.
        if (!activity.debitAdapter?.bankCity.parityEmpty(activity, "请选择开户地区")) return

        // Cancels an earlier lookup still pending, so only one request is tied to getBankNameCall.
        if (activity.getBankNameCall != null) {
            activity.getBankNameCall?.cancel()
            activity.getBankNameCall = null
        }
        // Progress is shown before the identity checks, so each of their failure paths must
        // dismiss it itself.
        activity.showProgressDialog()

        val name = activity.roleBean?.real?.name
        val cardId = activity.roleBean?.real?.identity

        if (!name.parityEmpty(activity, activity.resources.getString(R.string.error_real_name_empty))) {
            activity.proDialogDismiss()
            return
        }
        if (!cardId.parityEmpty(activity, activity.resources.getString(R.string.error_id_empty))) {
            activity.proDialogDismiss()
            return
        }
        // The !! assertions rely on the checks above having passed for these same fields.
        activity.getBankNameCall = ApiService.getInstance().getCashoutBankName(
            activity.debitAdapter?.cardNo!!,
            activity.debitAdapter?.cardPhone!!,
            activity.roleBean?.real?.name!!,
            activity.roleBean?.real?.identity!!)

        activity.getBankNameCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(t: BaseRsps<String>?) {
                val data = t?.data

                // If data is null, cardName becomes null and bankName below falls back to an empty
                // string.
                activity.debitAdapter?.cardName = data
                activity.debitAdapter?.notifyDataSetChanged()

                val intentBank = Intent(activity, SelectBranchBankActivity::class.java)

                val bankName = activity.debitAdapter?.cardName?:""
                val cobb = activity.debitAdapter?.bankCity?:""

                activity.startActivity(intentBank
                    .putExtra("bankName", bankName)
                    .putExtra("cityName", cobb)
                    .putExtra("from", "CashOutRole"))
            }

            override fun onError(code: Int?, t: ErrorRsps?) {
                // Shows the first element of msg, and only when msg is non-empty.
                t?.msg?.run { if (this.isNotEmpty()) activity.Terror(this[0]) }
            }

            // Dismisses progress and clears getBankNameCall, so a later invocation finds no stale
            // call to cancel.
            override fun onEnd() {
                super.onEnd()
                activity.proDialogDismiss()
                activity.getBankNameCall = null
            }
        })
    }
}
