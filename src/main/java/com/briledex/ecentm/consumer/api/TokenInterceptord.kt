/*
 * Adds an Authorization header, read from the stored preference under the key "token", and an
 * X-User-Agent header to each outgoing OkHttp request. It then passes the rebuilt request on down
 * the chain. The agent string joins several values with semicolons: the app version name,
 * Build.MODEL, OsUtils.getRomType(), the OS release and PhoneUtil.getUniquePsuedoID(). The
 * remaining helpers read the app's version name, label and a package summary from a Context, and
 * return null when the package lookup fails.
 */
package com.briledex.ecentm.consumer.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.utils.OsUtils
import com.briledex.ecentm.consumer.utils.PreUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class TokenInterceptord : Interceptor {
    private val TAG = "respond"
    /**
     * When this is non-null, getUserAgent returns it unchanged instead of building a new string.
     */
    private var head: String? = null


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val TOKEN = "token"

        Log.d(TAG, "开始添加token")
        val oldToken = PreUtils.getString(TOKEN)
        // header() replaces any existing value for that name rather than adding a second header.
        val build = request.newBuilder()
                .header("Authorization", oldToken)
                .header("X-User-Agent", getUserAgent())
                .build()
        // The response comes back from the chain unmodified.
        val proceed = chain.proceed(build)
        return proceed
    }

    @SuppressLint("MissingPermission")
    private fun getUserAgent(): String {
        return head ?: run {
            val app = AppManager.getInstance()
            val packageName = app.packageName
            // NameNotFoundException is not caught here, so it would propagate out of intercept.
            val packageInfo = app.packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            val model = Build.MODEL
            val romType = OsUtils.getRomType()
            val osVersion = Build.VERSION.RELEASE
            // For example, version 1.0 on model X gives
            // "ecentm-android-consumer;1.0;X;<rom>;<release>;<id>".
            val udid = PhoneUtil.getUniquePsuedoID()
            "ecentm-android-consumer;${versionName};${model};${romType};${osVersion};${udid}"
        }
    }

    /**
     * Returns null when the package name cannot be resolved.
     */
    fun getVersionName(context: Context): String? {
        var versionName: String? = null
        try {
            // ---get the package info---
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = pi.versionName
            return versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    private fun getAppName(context: Context): String? {
        var str: String? = null
        try {
            // labelRes is the resource id of the application label, which is resolved through the
            // context's resources.
            val labelRes = context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo.labelRes
            str = context.resources.getString(labelRes)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return str
    }

    private fun getAppInfo(context: Context): String? {
        try {
            val pkName = context.packageName
            val versionName = context.packageManager.getPackageInfo(pkName, 0).versionName
            // The second getPackageInfo call reads versionCode, giving a result such as
            // "packageName:a.b-versionName:1.0-versionCode:3".
            val versionCode = context.packageManager.getPackageInfo(pkName, 0).versionCode
            return "packageName:$pkName-versionName:$versionName-versionCode:$versionCode"
        } catch (e: Exception) {
            // any failure yields null
        }

        return null
    }

}
