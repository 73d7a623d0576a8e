package com.briledex.ecentm.consumer.core.pospay

import android.content.Context

/**
 * Reads a text file from assets.
 */
class GetJsonDataUtil {

    /**
     * The whole UTF-8 content of assets/[fileName]; empty when there is no context or file.
     */
    fun getJson(context: Context?, fileName: String): String {
        context ?: return ""
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: java.io.IOException) {
            e.printStackTrace()
            ""
        }
    }
}
