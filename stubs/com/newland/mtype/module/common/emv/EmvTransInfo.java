// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.security.MessageDigest;

/** What the EMV kernel read from the card and decided; executeRslt 0 approved, 1 declined, 2 online. */
public class EmvTransInfo {
    private final String cardNo;
    private final String cardSequenceNumber;
    private final String cardExpirationDate;
    private final String serviceCode;
    private final BigDecimal amountAuthorisedNumeric;
    private final int executeRslt;

    public EmvTransInfo(String cardNo, String cardSequenceNumber, String cardExpirationDate, String serviceCode,
            BigDecimal amountAuthorisedNumeric, int executeRslt) {
        this.cardNo = cardNo;
        this.cardSequenceNumber = cardSequenceNumber;
        this.cardExpirationDate = cardExpirationDate;
        this.serviceCode = serviceCode;
        this.amountAuthorisedNumeric = amountAuthorisedNumeric;
        this.executeRslt = executeRslt;
    }

    public int getExecuteRslt() {
        return executeRslt;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    /** The card's track 2 equivalent data in hex: PAN, D, expiry date (YYMM), service code, padded with F. */
    public String getTrack2() {
        StringBuilder track = new StringBuilder(cardNo + "D" + cardExpirationDate + serviceCode);
        while (track.length() % 16 != 0) {
            track.append('F');
        }
        return track.toString();
    }

    /** The application cryptogram in hex (ARQC online, TC approved, AAC declined), made from the card, amount and result. */
    public String getCryptogram() {
        try {
            byte[] mac = MessageDigest.getInstance("MD5").digest((cardNo + amountAuthorisedNumeric + executeRslt).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02X", mac[i] & 255));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ICC data (field 55) as TLV in hex: cryptogram 9F26, its kind 9F27, amount 9F02, card sequence number 5F34. */
    public String getIccData() {
        String kind = executeRslt == 2 ? "80" : executeRslt == 0 ? "40" : "00";
        long fen = amountAuthorisedNumeric == null ? 0 : amountAuthorisedNumeric.movePointRight(2).longValue();
        return "9F2608" + getCryptogram() + "9F2701" + kind + "9F0206" + String.format("%012d", fen)
                + "5F3401" + cardSequenceNumber.substring(cardSequenceNumber.length() - 2);
    }

    @Override
    public String toString() {
        return "EmvTransInfo[cardNo=" + cardNo + ", cardSequenceNumber=" + cardSequenceNumber
                + ", cardExpirationDate=" + cardExpirationDate + ", amount="
                + amountAuthorisedNumeric + ", executeRslt=" + executeRslt + "]";
    }
}
