/*
 * Runs the two network calls behind the real-name screens: fetching the saved real-name info and
 * submitting new info. Each call is enqueued asynchronously, and its BaseCallBack result is passed
 * to the given view through equalToFun. register and onDestroy set and clear the registered view
 * through setRegisterSet. A successful submission also adds the consumer real-name role to the
 * cached user.
 */
package com.briledex.ecentm.consumer.core.realuser.contract

import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BasePresenterImpl
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.RealBean

class RealPresenter : BasePresenterImpl(), RealUserContract.Presenter {
    override fun register(view: Any?) {
        setRegisterSet(view)
    }

    override fun onCreate() {
    }

    override fun onDestroy() {
        setRegisterSet(null)
    }

    override fun initRealInfo(view: RealUserContract.View) {
        ApiService.instance.seeReal().enqueue(object : BaseCallBack<BaseRsps<RealBean>>(){
            override fun onSuccess(baseRsps: BaseRsps<RealBean>?) {
                // Only the data field is passed on, so a response with no body or no data reaches
                // the view as null.
                equalToFun(view, { it.initRealInfoSuccess(baseRsps?.data) })
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                equalToFun(view, { it.initRealInfoError(s) })
            }
        })
    }


    override fun toReal(view: RealUserContract.View, real: RealBean) {
        ApiService.instance.realUser(real).enqueue(object :BaseCallBack<BaseRsps<String>>(){
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                // add returns a non-null Boolean, so the elvis branch runs only when roles is
                // null. It then creates a new list holding just this role. Otherwise the role is
                // appended to the existing list.
                UserRepertory.user.roles?.add("ROLE_CONSUMER_REAL") ?:let { UserRepertory.user.roles= arrayListOf("ROLE_CONSUMER_REAL") }
                equalToFun(view,{
                    it.toSuccess()
                })
            }

            override fun realError() {
            }


            // Failures here go to showError, while initRealInfo uses initRealInfoError. The error
            // code is not passed on.
            override fun onError(code: Int?, s: ErrorRsps?) {
                equalToFun(view,{
                    it.showError(s)
                })
            }

        })
    }
}
