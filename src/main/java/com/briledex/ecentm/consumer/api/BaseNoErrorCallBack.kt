/*
 * A Retrofit callback that sends successful bodies to onSuccess and other responses, with the
 * error body parsed as ErrorRsps or null, to an optional onError. It has no login or real-name
 * handling.
 */
package com.briledex.ecentm.consumer.api

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.google.gson.Gson
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseNoErrorCallBack<T> : Callback<T> {

    override fun onResponse(call: Call<T>?, response: Response<T>?) {
        if (response != null && response.isSuccessful) {
            onSuccess(response.body())
        } else {
            var errRps = response?.errorBody()?.string()
            var errStr : ErrorRsps? = null
            try {
                errStr = Gson().fromJson(errRps, ErrorRsps::class.java)
            }catch (e:Exception){
                e.printStackTrace()
            }

            onError(response?.code(),errStr) }
        onEnd()
    }

    open fun onEnd(){}

    open fun onError(code: Int ?, s: ErrorRsps?) {}

    abstract fun onSuccess(baseRsps: T?)

    /**
     * Transport failures never reach onError and are only logged, except cancelled calls, which
     * are not logged. onEnd still runs in both cases.
     */
    override fun onFailure(call: Call<T>?, t: Throwable?) {
        if (call != null && call.isCanceled){

        }else{
            LoggerPrinter.e("url===" + call?.request()?.url() + "\n" + "body==" + call?.request()?.body()?.toString() + "\n"
                    + call?.request()?.headers() + "\n error=====" + t)
        }
        onEnd()
    }

}
