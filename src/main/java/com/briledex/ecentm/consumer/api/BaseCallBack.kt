/*
 * Turns Retrofit callbacks into onSuccess, onError and onEnd hooks for subclasses. A successful
 * response passes its body to onSuccess. Any other response has its error body parsed as
 * ErrorRsps, may trigger login or real-name handling on a 401, and then goes to onError. onEnd
 * follows every response and every failure except a cancelled call.
 */
package com.briledex.ecentm.consumer.api

import android.content.pm.PackageManager
import android.support.v7.app.AppCompatActivity
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseCallBack<T> : Callback<T> {

    override fun onResponse(call: Call<T>?, response: Response<T>?) {
        if (response != null && response.isSuccessful) {
            onSuccess(response.body())
        } else {
            // If the error body is missing or Gson cannot parse it, errStr stays null, so neither
            // 401 branch matches and onError gets a null ErrorRsps.
            var errRps = response?.errorBody()?.string()
            var errStr: ErrorRsps? = null
            try {
                errStr = Gson().fromJson(errRps, ErrorRsps::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The special handling runs before onError, not instead of it. For example, a 401 with
            // rc "E03" calls loginError and then onError(401, errStr).
            if (response != null && response.code() == 401 && errStr?.rc == "E03") {
                //失效了 E03
                loginError()
            } else if (response != null && response.code() == 401 && errStr?.rc == "R") {
                realError()
            }

            onError(response?.code(), errStr)
        }
        onEnd()
    }

    open fun onEnd() {}

    /**
     * Does nothing unless the current activity is an AppCompatActivity. One dialog listener
     * finishes that activity, and the other opens the real-name flow through AppManager.
     */
    open fun realError() {
        val currAct = AppManager.instance.act

        if (currAct is AppCompatActivity) {
            val content = currAct.resources.getString(R.string.tip_no_real_user)
            val title = "提示"
            val tips = "暂不实名"
            val cancleTitle = "我要实名"

            val fragment = this@BaseCallBack.showErrorTipDialog(currAct, title, content, tips, cancleTitle)
            fragment?.setDialogListener {
                fragment.dismissAllowingStateLoss()
                currAct.finish()
            }
            fragment?.setDialogListener2 {
                fragment.dismissAllowingStateLoss()
                AppManager.instance.toReal()
            }
        }


    }

    open fun loginError() {
        AppManager.instance.toLogin()
    }

    /**
     * A cancelled call is only logged and skips both onError and onEnd. Other failures report code
     * -1 with a fixed network message, log the request, and then call onEnd.
     */
    override fun onFailure(call: Call<T>?, t: Throwable?) {
        if (call != null && call.isCanceled) {
            LoggerPrinter.d("call cancel====" + call)
        } else {

            onError(-1, ErrorRsps("网络连接错误，请检查网络连接再试"))

            LoggerPrinter.e("url===" + call?.request()?.url() + "\n" + "body==" + call?.request()?.body()?.toString() + "\n"
                    + call?.request()?.headers() + "\n error=====" + t)

            onEnd()
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    abstract fun onSuccess(baseRsps: T?)

    abstract fun onError(code: Int?, s: ErrorRsps?)
}
