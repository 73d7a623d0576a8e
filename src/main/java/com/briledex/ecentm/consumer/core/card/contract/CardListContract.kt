/*
 * Defines the card-list contract: a presenter that loads the list and a view receiving errors and
 * the list.
 */
package com.briledex.ecentm.consumer.core.card.contract

import com.daotangbill.exlib.base.DtBasePresenter
import com.briledex.ecentm.consumer.model.api.ErrorRsps

interface CardListContract {
    interface Presenter: DtBasePresenter{

        fun getList()

    }

    interface View{

        fun toError(s: ErrorRsps?)

        fun netError()

        fun getList()

    }
}
