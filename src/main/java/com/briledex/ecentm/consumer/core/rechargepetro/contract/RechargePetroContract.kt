/*
 * Groups the presenter contract for petro card recharge payment. It adds a bean, an optional error
 * and toPay to the base and registration presenters, and toPay takes a channel code and reports
 * through PayManager.PayCallBack.
 */
package com.briledex.ecentm.consumer.core.rechargepetro.contract

import com.daotangbill.exlib.base.DtBasePresenter
import com.briledex.ecentm.consumer.conmmon.contract.RegistPresenter
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ToPetroCardBean

interface RechargePetroContract {
    interface Presenter : DtBasePresenter, RegistPresenter {
        val post: ToPetroCardBean
        val result: ErrorRsps?
        fun toPay(view: PayManager.PayCallBack, bean: ToPetroCardBean,code:String?)
    }
}
