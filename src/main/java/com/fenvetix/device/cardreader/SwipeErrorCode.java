/*
 * The reason a swipe failed; decode failure is the only value.
 */
package com.fenvetix.device.cardreader;

public enum SwipeErrorCode {
    DECODE_SWIPE_FAIL
}
