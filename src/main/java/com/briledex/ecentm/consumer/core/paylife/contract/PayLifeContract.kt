/*
 * Binds the set-up view to a presenter that owns one LifePayBean through info() and starts a
 * payment for a given channel code through toPay.
 */
package com.briledex.ecentm.consumer.core.paylife.contract

import com.daotangbill.exlib.base.DtBasePresenter
import com.daotangbill.exlib.base.DtBaseView
import com.briledex.ecentm.consumer.conmmon.contract.RegistPresenter
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.model.api.LifePayBean

interface PayLifeContract {

    interface PayLifeSetView : DtBaseView<PayLifePresenter>
    interface PayLifePresenter : DtBasePresenter, RegistPresenter {
        fun getList()
        fun toPay(view: PayManager.PayCallBack, bean: LifePayBean, code: String?)
        fun info(): LifePayBean
    }
}
