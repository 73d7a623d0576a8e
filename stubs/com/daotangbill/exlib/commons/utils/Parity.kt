// Stands in for com.daotangbill.exlib (not served by any registry): its input checks. Each returns whether the
// check passed and, when it failed, runs the given action or shows the given message as an error toast.
package com.daotangbill.exlib.commons.utils

import android.content.Context
import com.daotangbill.exlib.commons.toast.Terror

private fun outcome(passed: Boolean, onFail: () -> Unit): Boolean {
    if (!passed) onFail()
    return passed
}

/** Passes when the text is neither null nor empty. */
fun CharSequence?.parityEmpty(onFail: () -> Unit) = outcome(!isNullOrEmpty(), onFail)

fun CharSequence?.parityEmpty(context: Context?, msg: CharSequence?) = parityEmpty { Terror(context, msg) }

@JvmName("parityEmptyOf")
fun parityEmpty(s: CharSequence?, onFail: () -> Unit) = s.parityEmpty(onFail)

@JvmName("parityEmptyOf")
fun parityEmpty(s: CharSequence?, context: Context?, msg: CharSequence?) = s.parityEmpty(context, msg)

/** Passes when the whole text (null as empty) matches [regex]. */
fun CharSequence?.parity(regex: String, onFail: () -> Unit) = outcome(Regex(regex).matches(this ?: ""), onFail)

fun CharSequence?.parity(context: Context?, regex: String, msg: CharSequence?) = parity(regex) { Terror(context, msg) }

@JvmName("parityOf")
fun parity(s: CharSequence?, regex: String, onFail: () -> Unit) = s.parity(regex, onFail)

/** Passes when the length (0 for null) lies in [min, max]. */
fun CharSequence?.paritySize(min: Int, max: Int, onFail: () -> Unit) = outcome((this?.length ?: 0) in min..max, onFail)

fun CharSequence?.paritySize(context: Context?, min: Int, max: Int, msg: CharSequence?) =
    paritySize(min, max) { Terror(context, msg) }

@JvmName("paritySizeOf")
fun paritySize(s: CharSequence?, min: Int, max: Int, onFail: () -> Unit) = s.paritySize(min, max, onFail)

@JvmName("paritySizeOf")
fun paritySize(s: CharSequence?, context: Context?, min: Int, max: Int, msg: CharSequence?) =
    s.paritySize(context, min, max, msg)

/** Passes when the length (0 for null) is at least [min]. */
fun CharSequence?.parityMinSize(min: Int, onFail: () -> Unit) = outcome((this?.length ?: 0) >= min, onFail)

fun CharSequence?.parityMinSize(context: Context?, min: Int, msg: CharSequence?) = parityMinSize(min) { Terror(context, msg) }

@JvmName("parityMinSizeOf")
fun parityMinSize(s: CharSequence?, min: Int, onFail: () -> Unit) = s.parityMinSize(min, onFail)

/** Passes when both texts are equal (two nulls are equal). */
fun CharSequence?.parityEquals(other: CharSequence?, onFail: () -> Unit) = outcome(this?.toString() == other?.toString(), onFail)

fun CharSequence?.parityEquals(context: Context?, other: CharSequence?, msg: CharSequence?) =
    parityEquals(other) { Terror(context, msg) }

@JvmName("parityEqualsOf")
fun parityEquals(s: CharSequence?, other: CharSequence?, onFail: () -> Unit) = s.parityEquals(other, onFail)

@JvmName("parityEqualsOf")
fun parityEquals(s: CharSequence?, context: Context?, other: CharSequence?, msg: CharSequence?) =
    s.parityEquals(context, other, msg)
