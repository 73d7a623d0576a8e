package com.fenvetix.android.swiper;

/**
 * Why a swipe could not be decoded; the adapters map their readers' codes here by name.
 */
public enum SwiperDecodeResult {
    DECODE_SWIPE_FAIL,
    DECODE_COMM_ERROR
}
