package com.fenvetix.protocol.codec;

/**
 * Text form of the binary and BCD fields a reader sends: two upper-case hex digits a byte.
 */
public class TextCodec {

    public static String toText(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(Character.toUpperCase(Character.forDigit((b >> 4) & 15, 16)));
            text.append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
        }
        return text.toString();
    }
}
