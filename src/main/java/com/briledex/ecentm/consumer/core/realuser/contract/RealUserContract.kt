/*
 * Pairs the presenter and view of the real-name flow. Presenter methods take the view as an
 * argument, so results go back to the view that asked. The view methods are the callbacks the
 * presenter invokes.
 */
package com.briledex.ecentm.consumer.core.realuser.contract

import com.daotangbill.exlib.base.DtBasePresenter
import com.daotangbill.exlib.base.DtBaseView
import com.briledex.ecentm.consumer.conmmon.contract.RegistPresenter
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.RealBean

interface RealUserContract {

    interface Presenter : DtBasePresenter, RegistPresenter {

        /**
         * In RealPresenter, the answer arrives through initRealInfoSuccess or initRealInfoError.
         */
        fun initRealInfo(view: View)

        /**
         * In RealPresenter, success calls toSuccess and failure calls showError.
         */
        fun toReal(view: View, real: RealBean)

    }

    interface View : DtBaseView<Presenter> {

        fun toMain()

        fun toNext()

        fun toSuccess()

        fun showError(error: ErrorRsps?)

        fun initRealInfoSuccess(real: RealBean?)

        fun initRealInfoError(error: ErrorRsps?)
    }
}
