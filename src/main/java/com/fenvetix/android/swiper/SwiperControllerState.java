package com.fenvetix.android.swiper;

/**
 * State of a swiper behind an adapter; the PayModem adapter maps PayModemState here by name.
 */
public enum SwiperControllerState {
    STATE_IDLE,
    STATE_WAITING_FOR_DEVICE,
    STATE_RECORDING,
    STATE_DECODING
}
