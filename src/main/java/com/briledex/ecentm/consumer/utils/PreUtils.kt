/*
 * Wraps two private SharedPreferences files: "lock", whose keys get the nameTable prefix, and
 * "config", opened from AppManager.getInstance() on every call. Writes use apply(), so they are
 * saved asynchronously after the call returns.
 */
package com.briledex.ecentm.consumer.utils

import android.content.Context

import com.briledex.ecentm.consumer.AppManager

import kotlin.jvm.JvmStatic

/**
 * SharedPreferences 工具
 */
object PreUtils {
    private var nameTable = "consumer"

    @JvmStatic
    fun lockKey(context: Context, key: String?, data: String?) {
        // A null key or null data makes the write a silent no-op; otherwise lockKey(ctx, "pin",
        // "1234") stores "1234" under "consumerpin".
        if (key == null) return
        if (data == null) return
        val sp = context.getSharedPreferences("lock", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(nameTable + key, data)
        editor.apply()
    }

    @JvmStatic
    fun lockKey(context: Context, key: String?): String {
        // A null key yields the literal text "null", while a missing key yields an empty string.
        if (key == null) {
            return "null"
        }
        val sp = context.getSharedPreferences("lock", Context.MODE_PRIVATE)
        return sp.getString(nameTable + key, "")
    }

    private val CONFIG = "config"

    fun putString(key: String, value: String?) {
        val settings =
            AppManager.getInstance().getSharedPreferences(CONFIG, Context.MODE_PRIVATE)
        // Null is saved as an empty string, which getString also returns for an absent key.
        settings.edit().putString(key, value ?: "").apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        val settings =
            AppManager.getInstance().getSharedPreferences(CONFIG, Context.MODE_PRIVATE)
        settings.edit().putBoolean(key, value).apply()
    }

    fun putInt(key: String, value: Int?) {
        val settings =
            AppManager.getInstance().getSharedPreferences(CONFIG, Context.MODE_PRIVATE)
        // Null is saved as 0, so getInt gives 0 alike for a stored null, a stored 0 and a missing
        // key.
        settings.edit().putInt(key, value ?: 0).apply()
    }

    @JvmStatic
    fun getString(key: String): String {
        val settings =
            AppManager.getInstance().getSharedPreferences(CONFIG, Context.MODE_PRIVATE)
        return settings.getString(key, "")
    }

    fun getBoolean(key: String, defvalue: Boolean = false): Boolean {
        val settings =
            AppManager.getInstance().getSharedPreferences(CONFIG, Context.MODE_PRIVATE)
        return settings.getBoolean(key, defvalue)
    }

    fun getInt(key: String): Int {
        val settings =
            AppManager.getInstance().getSharedPreferences(CONFIG, Context.MODE_PRIVATE)
        return settings.getInt(key, 0)
    }

}
