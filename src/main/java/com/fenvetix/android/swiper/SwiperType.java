/*
 * The kinds of card swiper an adapter reports through getSwiperType.
 */
package com.fenvetix.android.swiper;

public enum SwiperType {
    QV30E_BLUETOOTH,
    QV30E_USB,
    PAYFi
}
