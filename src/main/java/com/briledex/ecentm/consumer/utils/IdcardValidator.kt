package com.briledex.ecentm.consumer.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Resident ID numbers (GB 11643): six digits of area, the birth date, a sequence number and, in
 * the 18-character form, a check character. The old 15-digit form has a 2-digit year of the 1900s
 * and no check character.
 */
object IdcardValidator {
    private val PROVINCES = setOf(
            11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42, 43, 44, 45, 46,
            50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91
    )
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CHARS = "10X98765432"

    /**
     * True for a valid 15- or 18-character number; an 18-character one may end in "x" or "X".
     */
    fun isValidatedAllIdcard(idcard: String?): Boolean {
        val id = idcard?.trim()?.toUpperCase(Locale.ROOT) ?: return false
        return when (id.length) {
            15 -> id.all { it.isDigit() } && isValidHead(id) && isValidDate("19" + id.substring(6, 12))
            18 -> id.substring(0, 17).all { it.isDigit() } && isValidHead(id) &&
                    isValidDate(id.substring(6, 14)) && id[17] == checkChar(id)
            else -> false
        }
    }

    private fun isValidHead(id: String) = id.substring(0, 2).toInt() in PROVINCES

    /**
     * Σ(digit × weight) mod 11 picks the check character, e.g. 11010519491231002 gives "X".
     */
    private fun checkChar(id: String): Char {
        var sum = 0
        for (i in 0 until 17) sum += (id[i] - '0') * WEIGHTS[i]
        return CHECK_CHARS[sum % 11]
    }

    /**
     * A real calendar day (yyyyMMdd) not after today.
     */
    private fun isValidDate(yyyyMMdd: String): Boolean {
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        format.isLenient = false
        return try {
            val date = format.parse(yyyyMMdd)
            !date.after(Date()) && yyyyMMdd.substring(0, 4).toInt() >= 1900
        } catch (e: ParseException) {
            false
        }
    }
}
