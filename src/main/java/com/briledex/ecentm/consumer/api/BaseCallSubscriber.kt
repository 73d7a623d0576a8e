/*
 * Turns RxJava delivery of Retrofit Response<BaseRsps<T>> values into the same onSuccess, onError
 * and onEnd hooks used by the Retrofit callbacks. onNext sends successful responses to onSuccess.
 * Other responses go through ErrorRsps parsing, 401 handling and the two-argument onError.
 * Transport exceptions arrive at onError(Throwable) and become code -1 or -2 with a fixed message.
 * The observer disposes itself on completion or error, and onEnd follows each response and each
 * error.
 */
package com.briledex.ecentm.consumer.api

import android.support.v7.app.AppCompatActivity
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import io.reactivex.observers.DisposableObserver
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Response

abstract class BaseCallSubscriber<T> : DisposableObserver<Response<BaseRsps<T>>>() {

    /**
     * This runs once per emitted response. A 401 with rc "E03" or "R" runs loginError or realError
     * first, and onError still follows.
     */
    override fun onNext(response: Response<BaseRsps<T>>) {
        if (response.isSuccessful) {
            onSuccess(response.body())
        } else {
            var errRps = response.errorBody()?.string()
            var errStr: ErrorRsps? = null
            try {
                errStr = Gson().fromJson(errRps, ErrorRsps::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (response.code() == 401 && errStr?.rc == "E03") {
                //失效了 E03
                loginError()
            } else if (response.code() == 401 && errStr?.rc == "R"){
                realError()
            }


            onError(response.code(), errStr)
        }
        onEnd()
    }

    open fun realError() {
        val currAct = AppManager.instance.act

        if (currAct is AppCompatActivity) {
            val content = currAct.resources.getString(R.string.tip_no_real_user)
            val title = "提示"
            val tips = "暂不实名"
            val cancleTitle = "我要实名"

            val fragment = this@BaseCallSubscriber.showErrorTipDialog(currAct, title, content, tips, cancleTitle)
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

    open fun onEnd() {}

    /**
     * This hook has an empty default, so a subclass may override only onSuccess. It is separate
     * from the onError(Throwable) override below, which reports into it.
     */
    open fun onError(code: Int?, s: ErrorRsps?) {}

    abstract fun onSuccess(baseRsps: BaseRsps<T>?)

    /**
     * Disposing on completion releases the subscription, so the observer is not kept after the
     * stream ends.
     */
    override fun onComplete() {
        dispose()
    }

    /**
     * Disposes first and then maps the exception. SocketTimeoutException, ConnectException and
     * UnknownHostException each give code -1 with their own message, and any other Throwable gives
     * -2.
     */
    override fun onError(t: Throwable) {
        dispose()
        LoggerPrinter.e("网络请求错误====\n" + t.message)
        when (t) {
            is SocketTimeoutException -> //连接异常
                onError(-1, ErrorRsps("网络请求失败，请检查网络连接或请稍后重试"))
            is ConnectException -> //连接异常
                onError(-1, ErrorRsps("服务器连接失败，请稍后重试"))
            is UnknownHostException ->  //请求地址异常
                onError(-1, ErrorRsps("请求地址错误，请联系管理员"))
            else ->  //未知异常
                onError(-2, ErrorRsps("网络错误，请检查网络连接或请稍后重试"))
        }
        onEnd()
    }
}
