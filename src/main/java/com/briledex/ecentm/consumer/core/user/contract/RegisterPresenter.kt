package com.briledex.ecentm.consumer.core.user.contract

import android.content.Context
import android.util.Log
import com.daotangbill.exlib.base.DtBaseActivity
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BasePresenterImpl
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.GetRegisterBean
import com.briledex.ecentm.consumer.model.pojo.ParentBean
import com.briledex.ecentm.consumer.model.pojo.RegisterBean

class RegisterPresenter : BasePresenterImpl(), RegisterContract.Presenter {

    override fun onCreate() {
    }

    override fun onDestroy() {
        registerSet = null
    }

    override fun register(view: Any?) {
        registerSet = view
    }

    override fun toRegister(questionsView: RegisterContract.QuestionsView) {
        // showProgressDialog comes from DtBaseFragment, so any other view type returns without
        // sending anything.
        if(questionsView !is DtBaseFragment) return
        if (!canRegister) return
        questionsView.showProgressDialog("正在注册用户信息……")
        // The flag is cleared before the request and set back only in onError, so after a
        // successful sign-up further calls are ignored for the presenter's lifetime.
        canRegister = false
        ApiService.getInstance().singup(getRegister()).enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                questionsView.equalToFun {
                    Log.e("22222", "注册成功1")
                    questionsView.registerSuccess()
                }

            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                canRegister = true
                questionsView.equalToFun {
                    Log.e("22222", "注册四百1")
                    questionsView.setError(s)
                    // On success the dialog is left open here, and registerSuccess runs instead.
                    questionsView.proDialogDismiss()

                }

            }
        })
    }

    override fun toBRegister(view: RegisterContract.BRegisterView) {
        if(view !is DtBaseActivity) return
        view.showProgressDialog("正在注册……")
        // Unlike toRegister, this path does not check canRegister before sending.
        ApiService.getInstance().register(getRegister()).enqueue(object : BaseCallBack<BaseRsps<GetRegisterBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<GetRegisterBean>?) {
                view.equalToFun {
                    view.registerSuccess()
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                canRegister = true
                view.equalToFun {
                    view.setError(s)
                    view.proDialogDismiss()
                }
            }
        })
    }

    override fun getRegister(): RegisterBean {
        if (register == null) register = RegisterBean()
        // register was just assigned, so the elvis only satisfies the nullable type of the var.
        return register ?: throw NullPointerException()
    }

    override fun getSms(view: RegisterContract.SmsViewBase, phone: String) {
        // The number is stored before validation, so a rejected number is still kept in the bean.
        getRegister().mobile = phone
        if (view is DtBaseFragment) {
            if (!view.activity!!.check(phone)) return
        }
        // The 90 countdown starts before the request, so it runs even when sending fails.
        view.setSmsTime(90)
        ApiService.getInstance().regSendSMS(phone).enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                view.equalToFun {
                    view.setSms(baseRsps)
                }

            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                view.equalToFun {
                    view.setSmsError(s)
                }
            }

            override fun onEnd() {
                super.onEnd()
            }

        })
    }

    override fun checkSms(view: RegisterContract.SmsView, sms: String) {
        if(view !is DtBaseFragment) return
        view.showProgressDialog("正在校验注册信息……")
        // This uses register directly rather than getRegister(), so if no bean exists yet the code
        // is not stored.
        register?.code = sms
        ApiService.getInstance().regCheckSMS(register)
            .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                override fun onSuccess(baseRsps: BaseRsps<String>?) {
                    view.equalToFun {
                        view.checkSmsSuccess()
                    }
                }

                override fun onError(code: Int?, s: ErrorRsps?) {
                    view.equalToFun {
                        view.checkSmsError(s)
                    }
                }

                override fun onEnd() {
                    super.onEnd()
                    view.equalToFun {
                        view.proDialogDismiss()
                    }
                }
            })
    }

    override fun checkFather(view: RegisterContract.PartentView, phone: String) {
        if (view !is DtBaseFragment) return
        // activity!! throws if the fragment is not attached.
        if (!view.activity!!.check(phone)) return
        view.setParentcountTime(90)
        view.showProgressDialog()
        ApiService.getInstance().parentMobil(phone).enqueue(object : BaseCallBack<BaseRsps<ParentBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<ParentBean>?) {
                // pmobile is stored only on success, so a rejected parent number is never kept.
                getRegister().pmobile = phone
                view.equalToFun {
                    view.setParent(baseRsps)
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                view.equalToFun {
                    view.setPartentError(s)
                }
            }

            override fun onEnd() {
                super.onEnd()
                view.equalToFun {
                    view.proDialogDismiss()
                }
            }
        })
    }

    /** Validates that [string] is a non-empty mobile number, showing a hint otherwise. */
    private fun Context.check(string: String): Boolean {
        // The pattern accepts an empty string or 1 followed by 10 digits, 11 digits in all; the
        // empty case is already rejected by parityEmpty.
        return string.parityEmpty(this, "请输入正确的手机号") &&
            string.parity(this, "^$|^1\\d{10}$", "请输入正确的手机号")
    }

    override fun getQuestions(view: RegisterContract.QuestionsView) {
        // A filled list is served without a request, and this path works for any view type.
        if (!questionList.isEmpty()) {
            view.equalToFun {
                view.setQuestions(questionList)
            }
            return
        }
        if(view !is DtBaseFragment) return
        ApiService.getInstance().questions().enqueue(object :BaseCallBack<BaseRsps<List<String>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<String>>?) {
                val result = baseRsps?.data
                if (result != null) {
                    questionList.addAll(result)
                }
                view.equalToFun { view.setQuestions(questionList)}
            }

            // On failure nothing is shown and the cache stays empty, so the next call asks again.
            override fun onError(code: Int?, s: ErrorRsps?) {

            }

        })
    }

    private var register: RegisterBean? = null
    // Blocks repeated sign-up requests until the current one fails
    private var canRegister = true
    val questionList = mutableListOf<String>()
}
