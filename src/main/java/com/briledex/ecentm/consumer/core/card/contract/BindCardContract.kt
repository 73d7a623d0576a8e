/*
 * Defines the contract between the card-binding screen and its presenter. Each of BindPresenter's
 * four request methods takes the BindView it should notify, and BindView has one callback for each
 * outcome. getCardInfo exposes the request payload that the view works with.
 */
package com.briledex.ecentm.consumer.core.card.contract

import com.daotangbill.exlib.base.DtBasePresenter
import com.briledex.ecentm.consumer.conmmon.contract.RegistPresenter
import com.briledex.ecentm.consumer.model.api.AddBankBean
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BindCardInfo

interface BindCardContract {

    interface BindView{
        /***
         * 绑定成功
         */
        fun bindCardSuccess()

        /**
         * 发送成功
         */
        fun smsSuccess()

        /**
         * 发送失败
         */
        fun smsError(s: ErrorRsps?)

        /**
         * 需要进行设置密码
         */
        fun toPsw()

        /**
         * 已设置密码
         */
        fun hasPsw()

        /**
         * 检查密码失败
         */
        fun checkPswError()

        /***
         * 错误
         */
        fun toError(s: ErrorRsps?)

        /**
         * 信息
         */
        fun InfoSuccess(data: BindCardInfo?)

        /**
         * 网络错误
         */
        fun netError()

    }


    /**
     * Implementations must also provide the members of DtBasePresenter and RegistPresenter.
     */
    interface BindPresenter : DtBasePresenter,RegistPresenter {
        /**
         * 获取信息
         */

        fun toGetInfo(view: BindView?)

        /**
         * 获取验证码
         */
        fun toGetSms(view: BindView?,isDebit:Boolean)

        /**
         * 绑定银行卡
         */
        fun toBindCard(view: BindView?,isDebit: Boolean)

        /**
         * 检查密码
         */
        fun toCheckPsw(view: BindView?)

        /**
         * In AddCardPresenter this returns the presenter's own field, not a copy, so edits change
         * what later requests send.
         */
        fun getCardInfo(): AddBankBean

    }
}
