package cn.com.selledex.utils;

import android.util.Base64;

public class Base64Utils {

    /** Base64 without line breaks; null gives null. */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
