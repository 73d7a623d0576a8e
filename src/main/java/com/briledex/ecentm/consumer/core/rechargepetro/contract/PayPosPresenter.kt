/*
 * Declares the presenter contract for paying with a POS device bean. It exposes a bean and an
 * optional error response, and toPay starts a payment that reports to a PayManager.PayCallBack.
 */
package com.briledex.ecentm.consumer.core.rechargepetro.contract

import com.daotangbill.exlib.base.DtBasePresenter
import com.briledex.ecentm.consumer.conmmon.contract.RegistPresenter
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.PosDevicesInfoBean

interface PayPosPresenter : DtBasePresenter, RegistPresenter {

    val post: PosDevicesInfoBean

    val result: ErrorRsps?

    fun toPay(view: PayManager.PayCallBack,bean: PosDevicesInfoBean,code:String?,fromType:Int)

}
