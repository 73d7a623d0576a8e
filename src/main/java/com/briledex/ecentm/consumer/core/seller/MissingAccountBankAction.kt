/*
 * Holds an AccountSubmitClickListener; invoking it calls Terror on its activity, asking for the
 * account bank.
 */
package com.briledex.ecentm.consumer.core.seller

import com.daotangbill.exlib.commons.toast.Terror

internal class MissingAccountBankAction(private val listener: AccountSubmitClickListener) : () -> Unit {
    override fun invoke() {
        listener.activity.Terror("请选择开户银行")
    }
}
