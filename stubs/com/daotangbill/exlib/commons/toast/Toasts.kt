// Stands in for com.daotangbill.exlib (not served by any registry): its toasts, each a plain short Toast,
// called on a Context or given one.
package com.daotangbill.exlib.commons.toast

import android.content.Context
import android.widget.Toast

fun Context.Terror(msg: CharSequence?) = show(this, msg)

@JvmName("TerrorIn")
fun Terror(context: Context?, msg: CharSequence?) = show(context, msg)

fun Context.Tsuccess(msg: CharSequence?) = show(this, msg)

@JvmName("TsuccessIn")
fun Tsuccess(context: Context?, msg: CharSequence?) = show(context, msg)

fun Context.Tinfo(msg: CharSequence?) = show(this, msg)

@JvmName("TinfoIn")
fun Tinfo(context: Context?, msg: CharSequence?) = show(context, msg)

fun Context.Tnormal(msg: CharSequence?) = show(this, msg)

@JvmName("TnormalIn")
fun Tnormal(context: Context?, msg: CharSequence?) = show(context, msg)

private fun show(context: Context?, msg: CharSequence?) {
    if (context != null && !msg.isNullOrEmpty()) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
