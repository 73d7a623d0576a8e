/*
 * Holds an AccountSubmitClickListener; invoking it calls Terror on its activity, asking for the
 * account name.
 */
package com.briledex.ecentm.consumer.core.seller

import com.daotangbill.exlib.commons.toast.Terror

internal class MissingAccountNameAction(private val listener: AccountSubmitClickListener) : () -> Unit {
    override fun invoke() {
        listener.activity.Terror("请填写开户名称")
    }
}
