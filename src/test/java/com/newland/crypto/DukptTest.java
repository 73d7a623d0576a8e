package com.newland.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** DES, 3DES and DUKPT of the reader SDK against published known-answer vectors. */
public class DukptTest {

    /** ANSI X9.24-1 example base derivation key and key serial number. */
    private static final byte[] BDK = ByteUtil.hex2Bin("0123456789ABCDEFFEDCBA9876543210");

    @Test
    public void desEncryptsTheClassicWorkedExample() {
        byte[] cipher = DESUtil.DESEncrypt(ByteUtil.hex2Bin("133457799BBCDFF1"), 0, ByteUtil.hex2Bin("0123456789ABCDEF"));
        assertEquals("85E813540F0AB405", ByteUtil.toHexString(cipher));
        assertEquals("0123456789ABCDEF",
                ByteUtil.toHexString(DESUtil.DESDecrypt(ByteUtil.hex2Bin("133457799BBCDFF1"), 0, cipher)));
    }

    @Test
    public void tripleDesRoundTripsUnderADoubleLengthKey() {
        DESKey key = new DESKey(BDK);
        byte[] plain = ByteUtil.hex2Bin("FFFF9876543210E0");
        byte[] cipher = DESUtil.tripleDESEncrypt(key, plain);
        // the left half of the X9.24 example IPEK is exactly this encryption
        assertEquals("6AC292FAA1315B4D", ByteUtil.toHexString(cipher));
        assertArrayEquals(plain, DESUtil.tripleDESDecrypt(key, cipher));
    }

    @Test
    public void dukptDerivesTheX924ExampleKeys() {
        assertEquals("6AC292FAA1315B4D858AB3A3D7D5933A",
                ByteUtil.toHexString(DUKPT.calculateIPEK(ByteUtil.hex2Bin("FFFF9876543210E00000"), BDK)));
        // the transaction key for counter 1; the published PIN key 042666B49184CF5C68DE9628D0397B36 is it with the PIN variant
        byte[] key = DUKPT.calculateDerivedKeyByBDK(ByteUtil.hex2Bin("FFFF9876543210E00001"), BDK);
        assertEquals("042666B49184CFA368DE9628D0397BC9", ByteUtil.toHexString(key));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aShortKsnIsRefused() {
        DUKPT.calculateIPEK(ByteUtil.hex2Bin("FFFF98765432"), BDK);
    }
}
