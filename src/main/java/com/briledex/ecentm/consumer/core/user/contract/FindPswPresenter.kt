/*
 * Runs password recovery by sending each step as an asynchronous ApiService request and passing
 * the result back to the given view through equalToFun. Every step after getSms posts the same
 * FindPswBean, which the view fills through getPswBean. getSms writes the phone into the bean only
 * on success. toCheckSms stores the identity flag that toGetIsID reads later. The question list is
 * fetched once and then reused.
 */
package com.briledex.ecentm.consumer.core.user.contract

import com.daotangbill.exlib.base.DtBaseFragment
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BasePresenterImpl
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.FindPswBean
import com.briledex.ecentm.consumer.model.pojo.FindPswSms

class FindPswPresenter: BasePresenterImpl(), FindPswContract.Presenter {
    override fun onDestroy() {
        setRegisterSet(null)
    }


    override fun onCreate() {

    }
    override fun register(view: Any?) {
        setRegisterSet(view)
    }

    /**
     * One request body shared by every step for the life of this presenter.
     */
    private val bean = FindPswBean()
    private val questionList = mutableListOf<String>()

    override fun getPswBean(): FindPswBean {
        return bean
    }

    override fun getSms(view: FindPswContract.View, phone: String) {
        ApiService.getInstance().findPwdSendSMS(mobile= phone).enqueue(object :
            BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(rsps: BaseRsps<String>?) {
                equalToFun(view){view.toSuccess()}
                // The mobile is recorded only on success, so a failed send leaves any earlier
                // value in the bean.
                bean.mobile = phone
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
               equalToFun(view){view.getSmsError(error)}
            }
        })
    }

    private var isIdentity = false
    override fun toGetIsID():Boolean {
       return isIdentity
    }

    override fun toCheckSms(view: FindPswContract.View) {
        ApiService.getInstance().findPwdCheckSMS(bean).enqueue(object :
            BaseCallBack<BaseRsps<FindPswSms>>() {
            override fun onSuccess(rsps: BaseRsps<FindPswSms>?) {
                // A null response, data or flag counts as false, and the result is kept for
                // toGetIsID.
                isIdentity = rsps?.data?.isIdentity?:false
                equalToFun(view){view.checkSmsSuccess(isIdentity)}
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                equalToFun(view){view.showError(error)}
            }
        })
    }

    override fun toCheckIdAndqa(view: FindPswContract.View) {
        ApiService.getInstance().findPwdCheckIdAndQA(bean).enqueue(object :
            BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(rsps: BaseRsps<String>?) {
                equalToFun(view){view.toSuccess()}

            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                equalToFun(view){view.showError(error)}
            }
        })
    }

    override fun toFind(view: FindPswContract.View) {
        // showProgressDialog and proDialogDismiss come from DtBaseFragment, so any other view gets
        // no request at all.
        if(view !is DtBaseFragment){
            return
        }
        equalToFun(view){view.showProgressDialog("正在处理中，请稍后……")}
        ApiService.getInstance().findPsw(bean).enqueue(object :
            BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(rsps: BaseRsps<String>?) {
                equalToFun(view){view.toSuccess()}
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                equalToFun(view){view.showError(error)}
            }

            // Dismissal is left to onEnd rather than to onSuccess or onError.
            override fun onEnd() {
                equalToFun(view){view.proDialogDismiss()}
            }
        })
    }

    override fun getQuestions(view: FindPswContract.View) {
        // Questions are loaded once per presenter, and a non-empty cache is returned without a
        // request or the fragment check.
        if(questionList.isNotEmpty()){
            equalToFun(view){view.setQuestions(questionList)}
           return
        }
        if(view !is DtBaseFragment){
            return
        }
        ApiService.getInstance().questions().enqueue(object :
            BaseCallBack<BaseRsps<List<String>>>() {
            override fun onSuccess(rsps: BaseRsps<List<String>>?) {
                // Null data adds nothing, but setQuestions is still called with the list, which
                // may be empty.
                rsps?.data?.let { questionList.addAll(it) }
                equalToFun(view){view.setQuestions(questionList)}
            }

            // A failed load leaves the cache empty, so the next getQuestions call tries the
            // request again.
            override fun onError(code: Int?, error: ErrorRsps?) {

            }
        })
    }
}
