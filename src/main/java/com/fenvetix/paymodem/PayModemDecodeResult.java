package com.fenvetix.paymodem;

/**
 * DECODE_SWIPE_FAIL: the modem answered with an error frame; DECODE_COMM_ERROR: its answer could
 * not be read.
 */
public enum PayModemDecodeResult {
    DECODE_SWIPE_FAIL,
    DECODE_COMM_ERROR
}
