// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.pin;

public class PinInputEvent {
    private final boolean userCanceled;
    private final byte[] encrypPin;
    private final byte[] ksn;
    private final int inputLen;

    public PinInputEvent(boolean userCanceled, byte[] encrypPin, byte[] ksn, int inputLen) {
        this.userCanceled = userCanceled;
        this.encrypPin = encrypPin;
        this.ksn = ksn;
        this.inputLen = inputLen;
    }

    /** false after a cancel or a timeout. */
    public boolean isSuccess() {
        return ksn != null;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    /** The PIN block, null when no PIN was asked for. */
    public byte[] getEncrypPin() {
        return encrypPin;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public int getInputLen() {
        return inputLen;
    }
}
