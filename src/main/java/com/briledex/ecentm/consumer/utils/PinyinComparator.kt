/*
 * A null sort letter counts as "#". The equality test runs first, so two "#" entries tie; only
 * after it is "#" placed last.
 */
package com.briledex.ecentm.consumer.utils

/**
 * Orders contacts by their sort letter, with "#" after A–Z.
 */
class PinyinComparator : Comparator<PhoneUtils.ContactsInfo> {
    override fun compare(o1: PhoneUtils.ContactsInfo, o2: PhoneUtils.ContactsInfo): Int {
        val l1 = o1.sortLetters ?: "#"
        val l2 = o2.sortLetters ?: "#"
        return when {
            l1 == l2 -> 0
            l1 == "#" -> 1
            l2 == "#" -> -1
            else -> l1.compareTo(l2)
        }
    }
}
