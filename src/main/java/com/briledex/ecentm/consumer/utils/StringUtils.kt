package com.briledex.ecentm.consumer.utils

import java.math.BigDecimal
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StringUtils {

    /**
     * 分 → 元, always two decimals: 12345 gives "123.45", null gives "0.00".
     */
    fun formatPrice(price: Number?): String {
        return DecimalFormat("0.00").format(toYuan(price))
    }

    /**
     * Whole numbers without decimals, e.g. a limit already in yuan: 50000 gives "50000".
     */
    fun formatPrice2(price: Number?): String {
        return DecimalFormat("0").format(price ?: 0)
    }

    /**
     * 分 → 元 without trailing zeros, for fees: 200 gives "2", 150 gives "1.5".
     */
    fun formatPrice3(price: Number?): String {
        return DecimalFormat("0.##").format(toYuan(price))
    }

    private fun toYuan(price: Number?): BigDecimal =
            BigDecimal(price?.toString() ?: "0").divide(BigDecimal(100))

    /**
     * The current time in the given pattern, e.g. "yyyy" gives "2018".
     */
    fun getDataTime(format: String): String {
        return SimpleDateFormat(format, Locale.CHINA).format(Date())
    }

    /**
     * -1 when [version1] is older than [version2], 1 when newer, 0 when equal or either is
     * missing. Parts compare as numbers, so "1.10" is newer than "1.9"; a missing part counts as
     * 0. A part that is not a number throws NumberFormatException.
     */
    fun compareVersion(version1: String?, version2: String?): Int {
        if (version1.isNullOrBlank() || version2.isNullOrBlank()) return 0
        val v1 = version1.trim().split(".")
        val v2 = version2.trim().split(".")
        for (i in 0 until maxOf(v1.size, v2.size)) {
            val a = if (i < v1.size) v1[i].toInt() else 0
            val b = if (i < v2.size) v2[i].toInt() else 0
            if (a != b) return if (a < b) -1 else 1
        }
        return 0
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    fun str2MD5(str: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((str ?: "").toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
