// Stands in for com.daotangbill.exlib (not served by any registry): its loggers, writing to android.util.Log.
package com.daotangbill.exlib.commons.logger

import android.util.Log

/** Logs [msg] as an error under the simple class name of the caller. */
fun Any.Lerror(msg: String) {
    Log.e(javaClass.simpleName, msg)
}

@JvmName("LerrorOf")
fun Lerror(tag: Any, msg: String) = tag.Lerror(msg)

object LoggerPrinter {

    private const val TAG = "LoggerPrinter"

    fun log(priority: Int, tag: String? = null, data: Any?) {
        Log.println(priority, tag ?: TAG, data.toString())
    }

    fun log(msg: String) = log(Log.DEBUG, null, msg)

    fun e(msg: String) = log(Log.ERROR, null, msg)

    fun d(msg: String) = log(Log.DEBUG, null, msg)

    fun i(msg: String) = log(Log.INFO, null, msg)
}

object Logger {

    fun d(msg: String) = LoggerPrinter.d(msg)

    fun i(msg: String) = LoggerPrinter.i(msg)
}
