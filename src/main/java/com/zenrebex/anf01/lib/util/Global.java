package com.zenrebex.anf01.lib.util;

public class Global {

    /** Length of str in hex, two digits: a 12-character string gives "0C". */
    public static String strLenToHexString(String str) {
        return strLenToHexString(str, 2);
    }

    /** Length of str in hex, left-padded with '0' to width digits: 300 characters at 4 give "012C". */
    public static String strLenToHexString(String str, int width) {
        StringBuilder sb = new StringBuilder(Integer.toHexString(str.length()).toUpperCase());
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
