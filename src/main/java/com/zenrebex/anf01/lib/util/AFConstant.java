package com.zenrebex.anf01.lib.util;

public class AFConstant {
    /** MAC key the reader returned with its last card-open answer (hex) */
    public static String MACKey = "";
    /** AFCharUtils prints to logcat only when this is set */
    public static boolean isShowLog = false;
}
