/*
 * Function object that builds a new CashoutRolePresenterImpl on every call.
 */
package com.briledex.ecentm.consumer.core.cashoutrole

import com.briledex.ecentm.consumer.core.cashoutrole.contract.CashoutRolePresenterImpl

internal object PresenterFactory : () -> CashoutRolePresenterImpl {
    override fun invoke() = CashoutRolePresenterImpl()
}
