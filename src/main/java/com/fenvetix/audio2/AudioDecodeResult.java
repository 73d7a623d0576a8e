/*
 * Its only value, DECODE_SWIPE_FAIL, is the decode failure passed to SwiperListener.onDecodeError.
 */
package com.fenvetix.audio2;

public enum AudioDecodeResult {
    DECODE_SWIPE_FAIL
}
