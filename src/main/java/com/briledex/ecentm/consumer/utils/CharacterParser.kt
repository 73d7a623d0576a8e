package com.briledex.ecentm.consumer.utils

import java.nio.charset.Charset

/**
 * Spells Chinese text by pinyin initials. The first-level GB2312 characters are ordered by pinyin,
 * so the initial follows from the code range a character falls in; the first character of each
 * letter's range is listed in [FIRST_CHARS]. Other characters are kept as they are.
 */
class CharacterParser private constructor() {
    private val gb2312 = Charset.forName("GB2312")
    private val starts = FIRST_CHARS.map { gbCode(it) }

    private fun gbCode(c: Char): Int {
        val bytes = c.toString().toByteArray(gb2312)
        return if (bytes.size == 2) (bytes[0].toInt() and 0xff shl 8) or (bytes[1].toInt() and 0xff) else -1
    }

    /**
     * "王小明Tom" gives "wxxmTom"; a character outside the first level, such as "鑫", stays as is.
     */
    fun getSelling(chs: String): String {
        val sb = StringBuilder()
        for (c in chs) {
            val code = gbCode(c)
            if (code < starts[0] || code > LAST_CODE) {
                sb.append(c)
            } else {
                sb.append(LETTERS[starts.indexOfLast { code >= it }])
            }
        }
        return sb.toString()
    }

    companion object {
        private const val FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝"
        private const val LETTERS = "abcdefghjklmnopqrstwxyz"
        // 座, the last first-level character
        private const val LAST_CODE = 0xD7F9
        private val parser by lazy { CharacterParser() }

        @JvmStatic
        fun getInstance(): CharacterParser = parser
    }
}
