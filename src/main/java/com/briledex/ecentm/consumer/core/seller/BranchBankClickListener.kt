/*
 * Validates the bank name and city fields of MerchantAccountInfoActivity in that order, each
 * through parityEmpty with its own Terror callback. Only when both checks return true does it open
 * SelectBranchBankActivity, passing both trimmed values as bankName and cityName.
 */
package com.briledex.ecentm.consumer.core.seller

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.daotangbill.exlib.commons.utils.parityEmpty
import com.briledex.ecentm.consumer.R

/**
 * activity is public so the callback classes can reach it through listener.activity.
 */
internal class BranchBankClickListener(val activity: MerchantAccountInfoActivity) : View.OnClickListener {
    override fun onClick(view: View?) {

        if (activity.findViewById<EditText>(R.id.txt_accountBankName).text.toString().trim().parityEmpty(BranchBankMissingBankAction(this))) {

            if (activity.findViewById<TextView>(R.id.tv_accountCity).text.toString().trim().parityEmpty(BranchBankMissingCityAction(this))) {

                activity.startActivity(
                        Intent(activity, SelectBranchBankActivity::class.java)
                                .putExtra("bankName", activity.findViewById<EditText>(R.id.txt_accountBankName).text.toString().trim())
                                .putExtra("cityName", activity.findViewById<TextView>(R.id.tv_accountCity).text.toString().trim())
                )
            }
        }
    }
}
