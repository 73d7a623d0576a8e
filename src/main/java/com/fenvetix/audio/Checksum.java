package com.fenvetix.audio;

final class Checksum {

    /**
     * XOR of the first length chars, as a byte.
     */
    static char calculate(char[] data, int length) {
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum ^= data[i];
        }
        return (char) (checksum & 255);
    }
}
