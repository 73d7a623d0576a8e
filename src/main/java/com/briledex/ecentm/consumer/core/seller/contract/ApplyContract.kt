/*
 * Declares the shop-application contract: a presenter that keeps the merchant data and a re-apply
 * flag and runs the submit and re-apply requests, plus two views it reports each request's success
 * or error to.
 */
package com.briledex.ecentm.consumer.core.seller.contract

import com.daotangbill.exlib.base.DtBasePresenter
import com.briledex.ecentm.consumer.conmmon.contract.RegistPresenter
import com.briledex.ecentm.consumer.core.seller.event.MerchantInfoBean
import com.briledex.ecentm.consumer.model.api.ErrorRsps

/**
 *   开店申请 view 接口
 */
interface ApplyContract  {

    /**
     * Also carries lifecycle and registration methods from its two parent interfaces.
     */
    interface Presenter : DtBasePresenter, RegistPresenter {

        var merchantInfoBean: MerchantInfoBean?

        fun getIsReApply(): Boolean

        fun setIsReApply(b: Boolean)

        /**
         * 申请提交
         */
        fun callMerchantShopApply(view: ApplyView?)

        /**
         * 重新申请
         */
        fun callMerchantShopReApply(view: ReApplyView?)
    }

    interface ApplyView {

        fun applySuccess()

        fun applyError(s: ErrorRsps?)

    }

    interface ReApplyView {

        fun reApplySuccess()

        fun reApplyError(s: ErrorRsps?)

    }
}
