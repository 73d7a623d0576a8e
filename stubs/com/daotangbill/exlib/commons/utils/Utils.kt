// Stands in for com.daotangbill.exlib (not served by any registry): its small helpers (keyboard, guarded blocks,
// sizes, amount input).
package com.daotangbill.exlib.commons.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.support.v4.app.Fragment
import android.util.Log
import android.view.inputmethod.InputMethodManager

fun Activity.hideKeyboard() {
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Fragment.hideKeyboard() {
    activity?.hideKeyboard()
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

@JvmName("hideKeyboardOf")
fun hideKeyboard(fragment: Fragment) = fragment.hideKeyboard()

/** Runs [action], logging (under [tag]'s class) instead of throwing what it throws. */
fun safe(tag: Any? = null, action: () -> Unit) {
    try {
        action()
    } catch (e: Exception) {
        Log.e(tag?.javaClass?.simpleName ?: "safe", "safe: caught", e)
    }
}

/** Density-independent pixels to pixels, on the device's display. */
fun dip2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

@JvmName("dip2pxOf")
fun Float.dip2px(): Int = dip2px(this)

fun screenW(): Int = Resources.getSystem().displayMetrics.widthPixels

fun Boolean.isTrue(action: () -> Unit) {
    if (this) action()
}

/**
 * The typed amount cut to at most [intNum] digits before the point and [decimalNum] after it (none: no point);
 * leading zeros go, a second point goes, a leading point becomes "0.". Null is "".
 */
fun judgeNumber(s: CharSequence?, intNum: Int, decimalNum: Int): String {
    val text = s?.toString() ?: return ""
    val point = text.indexOf('.')
    var intPart = (if (point < 0) text else text.substring(0, point)).trimStart('0')
    if (intPart.isEmpty() && (point >= 0 || text.isNotEmpty())) intPart = "0"
    intPart = intPart.take(intNum)
    if (point < 0 || decimalNum <= 0) return intPart
    return intPart + "." + text.substring(point + 1).replace(".", "").take(decimalNum)
}

@JvmName("judgeNumberOf")
fun CharSequence?.judgeNumber(intNum: Int, decimalNum: Int): String = judgeNumber(this, intNum, decimalNum)
