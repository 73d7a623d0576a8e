/*
 * Lists the outcomes a decode can end with: success, or one of four errors.
 */
package com.fenvetix.audio;

enum DecodeResult {
    DECODE_SUCCESS,
    DECODE_SWIPE_FAIL,
    DECODE_CRC_ERROR,
    DECODE_COMM_ERROR,
    DECODE_UNKNOWN_ERROR
}
