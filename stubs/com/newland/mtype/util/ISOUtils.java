// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.util;

public class ISOUtils {
    /** Upper-case hex, two digits a byte. */
    public static String hexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 255));
        }
        return hex.toString();
    }
}
