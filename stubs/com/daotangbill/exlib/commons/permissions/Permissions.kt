// Stands in for com.daotangbill.exlib (not served by any registry): runtime permission checks and requests,
// with the results handed to the PermissionCallbacks of the screen.
package com.daotangbill.exlib.commons.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

/** Whether every one of [perms] is granted (false without a context). */
fun hasPermissions(context: Context?, perms: Array<out String>): Boolean =
    context != null && perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

@JvmName("hasPermissionsOf")
fun hasPermissions(context: Context?, vararg perms: String): Boolean = hasPermissions(context, perms)

@JvmName("hasPermissionsIn")
fun Context.hasPermissions(perms: Array<out String>): Boolean = hasPermissions(this, perms)

@JvmName("hasPermissionsInOf")
fun Context.hasPermissions(vararg perms: String): Boolean = hasPermissions(this, perms)

fun toRequestPermissions(activity: Activity, perms: Array<out String>, requestCode: Int) =
    ActivityCompat.requestPermissions(activity, perms, requestCode)

fun toRequestPermissions(fragment: Fragment, perms: Array<out String>, requestCode: Int) =
    fragment.requestPermissions(perms, requestCode)

@JvmName("toRequestPermissionsIn")
fun Activity.toRequestPermissions(perms: Array<out String>, requestCode: Int) = toRequestPermissions(this, perms, requestCode)

/**
 * Hands a permission result to [receiver] when it is PermissionCallbacks: the granted ones, then the denied ones,
 * each only when there are some.
 */
fun PermissionsResult(receiver: Any, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    if (receiver !is PermissionCallbacks) return
    val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
    val denied = permissions.filter { it !in granted }
    if (granted.isNotEmpty()) receiver.onPermissionsGranted(requestCode, granted.toMutableList())
    if (denied.isNotEmpty()) receiver.onPermissionsDenied(requestCode, denied.toMutableList())
}

@JvmName("PermissionsResultIn")
fun Any.PermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
    PermissionsResult(this, requestCode, permissions, grantResults)
