/*
 * Loads a RoleCashoutBean in onCreate, keeps it in roleBean and passes it to the registered view.
 * The same object is then sent with the SMS request, and its code is read when adding. register
 * must run before the load finishes, or the result reaches no view. Each request kind has its own
 * Call field: a new request cancels any pending one of that kind, and onEnd clears the field once
 * the call completes.
 */
package com.briledex.ecentm.consumer.core.cashoutrole.contract

import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean
import retrofit2.Call

public class CashoutRolePresenterImpl : CashoutRoleContract.Presenter
{
    // Null until register; every callback uses ?., so results that arrive with no view are
    // dropped.
    private var registerSet: CashoutRoleContract.View? = null
    private var infoCall : Call<BaseRsps<RoleCashoutBean>>? = null
    private var smsCall : Call<BaseRsps<String>>? = null
    private var addCall : Call<BaseRsps<String>>? = null

    private var roleBean : RoleCashoutBean? = null

    override fun onCreate() {
        infoCall?.let {
            it.cancel()
            infoCall = null
        }
        infoCall = ApiService.getInstance().getCashoutRoleInfo()
        infoCall?.enqueue(object : BaseCallBack<BaseRsps<RoleCashoutBean>>()
        {
            override fun onSuccess(baseRsps: BaseRsps<RoleCashoutBean>?) {
                // Kept so that toGetSms and toAdd use the same object that was handed to the view.
                roleBean = baseRsps?.data
                registerSet?.initData(roleBean)
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                registerSet?.initError(s)
            }

            override fun onEnd() {
                super.onEnd()
                infoCall?.cancel()
                infoCall = null
            }

        })
    }

    // Cancels any pending info load and drops its reference.
    override fun onDestroy() {
        infoCall?.cancel()
        infoCall = null
    }

    override fun register(view: CashoutRoleContract.View?) {
        this.registerSet = view
    }

    override fun toGetSms() {
        smsCall?.let {
            it.cancel()
            smsCall = null
        }
        // If the info load has not succeeded yet, roleBean is still null and is passed as null.
        smsCall = ApiService.getInstance().getCashoutRoleSms(roleBean)
        smsCall?.enqueue(object : BaseCallBack<BaseRsps<String>>()
        {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                registerSet?.smsSuccess()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                registerSet?.smsError(s)
            }

            override fun onEnd() {
                super.onEnd()
                smsCall?.cancel()
                smsCall = null
            }

        })
    }

    override fun toGetBank() {

    }

    override fun toAdd() {

        addCall?.let {
            it.cancel()
            addCall = null
        }
        // code is read from roleBean at call time; with no loaded bean or no code, no request is
        // made, and sendError gets a locally built ErrorRsps instead.
        val code : String? = roleBean?.code
        if (code != null) {
            addCall = ApiService.getInstance().addCashoutRole( code)
            addCall?.enqueue(object : BaseCallBack<BaseRsps<String>>()
            {
                override fun onError(code: Int?, s: ErrorRsps?) {
                    registerSet?.sendError(s)
                }

                override fun onSuccess(baseRsps: BaseRsps<String>?) {
                   registerSet?.sendSuccess(baseRsps?.msg)
                }

                override fun onEnd() {
                    super.onEnd()
                    addCall?.cancel()
                    addCall=null
                }

            })

        } else {
            registerSet?.sendError(ErrorRsps("请输入验证码"))
        }
    }
}
