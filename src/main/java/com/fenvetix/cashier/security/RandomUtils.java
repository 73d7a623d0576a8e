/*
 * Makes random 16-digit uppercase hex strings, zero-padded, from one shared SecureRandom.
 */
package com.fenvetix.cashier.security;

import java.security.SecureRandom;

public class RandomUtils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * 16 random hex digits.
     */
    public static String generate() {
        return String.format("%016X", random.nextLong());
    }
}
