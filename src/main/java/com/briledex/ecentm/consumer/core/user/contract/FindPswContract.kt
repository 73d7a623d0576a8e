/*
 * Defines both sides of a password-recovery flow: a View that receives step results, errors and
 * security questions, and a Presenter that shares one FindPswBean and issues the SMS, check and
 * reset requests.
 */
package com.briledex.ecentm.consumer.core.user.contract

import com.daotangbill.exlib.base.DtBasePresenter
import com.briledex.ecentm.consumer.conmmon.contract.RegistPresenter
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.FindPswBean

interface FindPswContract {
    interface View{
        fun getSmsError(error: ErrorRsps?)
        fun toSuccess()
        /**
         * isIdentity carries the flag returned by the SMS check.
         */
        fun checkSmsSuccess(isIdentity:Boolean)
        fun showError(error: ErrorRsps?)
        fun setQuestions(list: List<String>)
    }

    interface Presenter: DtBasePresenter, RegistPresenter {
        fun getPswBean(): FindPswBean
        fun getSms(view:View,phone:String)
        fun toFind(view:View)
        fun toCheckSms(view:View)
        fun toCheckIdAndqa(view: View)
        fun getQuestions(view: View)
        fun toGetIsID(): Boolean
    }
}
