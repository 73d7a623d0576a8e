/*
 * Pairs a presenter with the view it reports to: the presenter gets its view through register, and
 * each request it runs answers through one matching success and error method on View.
 */
package com.briledex.ecentm.consumer.core.cashoutrole.contract

import com.daotangbill.exlib.base.DtBasePresenter
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean

public interface CashoutRoleContract
{
    interface Presenter : DtBasePresenter
    {
        fun register(view: View?)

        /*发送获取验证码*/
        fun toGetSms()

        fun toGetBank()

        /*确认添加*/
        fun toAdd()
    }

    interface View
    {
        fun initData(bean: RoleCashoutBean?)

        fun initError(s: ErrorRsps?)

        fun smsSuccess()

        fun smsError(s: ErrorRsps?)

        // msg is the response's msg array, or null when the response body is null.
        fun sendSuccess(msg: Array<String>?)

        fun sendError(s: ErrorRsps?)
    }
}
