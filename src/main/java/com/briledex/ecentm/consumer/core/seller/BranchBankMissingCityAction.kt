/*
 * Callback for BranchBankClickListener's city check; invoking it calls Terror asking for the
 * account city.
 */
package com.briledex.ecentm.consumer.core.seller

import com.daotangbill.exlib.commons.toast.Terror

internal class BranchBankMissingCityAction(private val listener: BranchBankClickListener) : () -> Unit {
    override fun invoke() {
        listener.activity.Terror("请选择开户城市")
    }
}
