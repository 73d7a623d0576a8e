/*
 * Groups an empty marker view interface with a presenter interface that extends DtBasePresenter.
 */
package com.briledex.ecentm.consumer.conmmon.contract

import com.daotangbill.exlib.base.DtBasePresenter

interface AddressListContract {
    interface AddressListView

    interface AddressListPresenter : DtBasePresenter
}
