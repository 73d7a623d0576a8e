package cn.com.selledex.utils;

public class StringUtil {

    /** null, "" and whitespace only are blank. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
