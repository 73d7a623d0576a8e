package com.zenrebex.anf01.lib.util;

public class AFPackageOrder {

    /**
     * PIN block without the card number (ISO 9564 format 0 with a zero PAN): "0", the PIN length
     * in hex, the PIN, then 'F' up to 16 digits. "123456" gives "06123456FFFFFFFF".
     */
    public static String getPinBlockNoPan(String pin) {
        StringBuilder sb = new StringBuilder("0").append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
        while (sb.length() < 16) {
            sb.append('F');
        }
        return sb.toString();
    }
}
