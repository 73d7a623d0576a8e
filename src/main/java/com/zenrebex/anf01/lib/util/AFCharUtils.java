package com.zenrebex.anf01.lib.util;

import android.util.Log;

public class AFCharUtils {

    public static void showLog(String tag, String msg) {
        if (AFConstant.isShowLog) {
            Log.i(tag, "" + msg);
        }
    }

    public static void showLogD(String tag, String msg) {
        if (AFConstant.isShowLog) {
            Log.d(tag, "" + msg);
        }
    }

    public static void showLogE(String tag, String msg) {
        if (AFConstant.isShowLog) {
            Log.e(tag, "" + msg);
        }
    }

    /** "0A1F" gives {0x0A, 0x1F}; null gives an empty array. */
    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /** Each byte as one character: {0x41, 0x42} gives "AB". */
    public static char[] ByteToCharArray(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            c[i] = (char) (b[i] & 0xFF);
        }
        return c;
    }

    /** Two BCD digits a byte: {0x12, 0x34} gives "1234". */
    public static String bcd2Str(byte[] b) {
        return showResult16Str(b);
    }

    /** Upper-case hex, two digits a byte: {0x0A, 0x1F} gives "0A1F". */
    public static String showResult16Str(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
