// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

/** What the EMV kernel read from the card and decided; executeRslt 0 approved, 1 declined, 2 online. */
public class EmvTransInfo {
    private final String cardNo;
    private final String cardSequenceNumber;
    private final String cardExpirationDate;
    private final BigDecimal amountAuthorisedNumeric;
    private final int executeRslt;

    public EmvTransInfo(String cardNo, String cardSequenceNumber, String cardExpirationDate,
            BigDecimal amountAuthorisedNumeric, int executeRslt) {
        this.cardNo = cardNo;
        this.cardSequenceNumber = cardSequenceNumber;
        this.cardExpirationDate = cardExpirationDate;
        this.amountAuthorisedNumeric = amountAuthorisedNumeric;
        this.executeRslt = executeRslt;
    }

    public int getExecuteRslt() {
        return executeRslt;
    }

    @Override
    public String toString() {
        return "EmvTransInfo[cardNo=" + cardNo + ", cardSequenceNumber=" + cardSequenceNumber
                + ", cardExpirationDate=" + cardExpirationDate + ", amount="
                + amountAuthorisedNumeric + ", executeRslt=" + executeRslt + "]";
    }
}
