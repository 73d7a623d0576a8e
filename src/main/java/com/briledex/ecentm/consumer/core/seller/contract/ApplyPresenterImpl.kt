/*
 * Keeps the merchant data for a shop application, sends it to the server, and reports results to
 * the view passed into each call. onCreate must run before a submit, since it creates the data the
 * submit needs; onDestroy clears that data and cancels both pending requests. Each request is held
 * in its own field while in flight, so a second call of the same kind is dropped until that
 * request's onEnd clears the field. The success and error callbacks first check that the data is
 * still set, so results arriving after onDestroy reach no view.
 */
package com.briledex.ecentm.consumer.core.seller.contract

import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.core.seller.event.MerchantInfoBean
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import retrofit2.Call

/**
 * 开店申请
 */
class ApplyPresenterImpl : ApplyContract.Presenter {

    private var registerSet: Any? = null

    private var mMerchantInfoBean: MerchantInfoBean? = null
    override var merchantInfoBean: MerchantInfoBean?
        get() = mMerchantInfoBean
        set(v) { mMerchantInfoBean = v}
    /**
     * Only stored and returned here; neither request method reads it.
     */
    private var isReApply: Boolean = false

    override fun getIsReApply(): Boolean {
        return isReApply
    }

    override fun setIsReApply(b: Boolean) {
        isReApply = b
    }

    override fun register(v: Any?) {
        this.registerSet = v
    }

    override fun onCreate() {

        if (mMerchantInfoBean == null) {
            mMerchantInfoBean = MerchantInfoBean()
        }
    }

    override fun onDestroy() {
        mMerchantInfoBean = null
        applyCall?.cancel()
        applyCall = null
        reApplyCall?.cancel()
        reApplyCall = null
    }

    private var applyCall: Call<BaseRsps<String>>? = null
    override fun callMerchantShopApply(view: ApplyContract.ApplyView?) {

        if (mMerchantInfoBean == null) {
            return
        }

        // A call made while a submit is still pending sends nothing.
        if (applyCall != null) {
            return
        }

        applyCall = ApiService.instance.merchantShopApply(mMerchantInfoBean!!)

        applyCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(rsps: BaseRsps<String>?) {
                // Null here means onDestroy already ran, so the result is dropped.
                if (mMerchantInfoBean == null) return
                view?.applySuccess()

            }

            override fun onError(code: Int?, rsps: ErrorRsps?) {
                if (mMerchantInfoBean == null) return
                view?.applyError(rsps)
            }

            override fun onEnd() {
                // Clearing the field lets a later submit be sent again.
                applyCall = null
                super.onEnd()
            }
        })
    }



    private var reApplyCall : Call<BaseRsps<MerchantInfoBean>>?= null
    /**
     * 重新申请
     */
    override fun callMerchantShopReApply(view: ApplyContract.ReApplyView?) {

        if (reApplyCall != null) {
            return
        }

        reApplyCall = ApiService.instance.merchantShopReApply()

        reApplyCall?.enqueue(object : BaseCallBack<BaseRsps<MerchantInfoBean>>() {
            override fun onSuccess(rsps: BaseRsps<MerchantInfoBean>?) {
                if (mMerchantInfoBean == null) return
                //重新申请应商家所属不会变，类型应相同
               val oldMerchantType = mMerchantInfoBean?.merchantShopBelong
                val newMerchantType = rsps?.data?.merchantShopBelong
                // Example: if the local type is A and the server returns A, the server copy
                // replaces the local data and the view is told. If it returns B, a fresh bean
                // keeps only type A and the view gets no call.
                if (oldMerchantType == newMerchantType) {
                    mMerchantInfoBean = rsps?.data
                    view?.reApplySuccess()
                }else {
                    //新建一个实体对象
                    mMerchantInfoBean = MerchantInfoBean()
                    mMerchantInfoBean?.merchantShopBelong = oldMerchantType!!
                }

            }

            override fun onError(code: Int?, rsps: ErrorRsps?) {
                if (mMerchantInfoBean == null) return
                view?.reApplyError(rsps)
            }

            override fun onEnd() {
                // Clearing the field lets a later re-apply request be sent again.
                reApplyCall = null
                super.onEnd()
            }
        })
    }
}
