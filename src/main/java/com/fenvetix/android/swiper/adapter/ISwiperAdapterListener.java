package com.fenvetix.android.swiper.adapter;

import com.fenvetix.android.swiper.SwiperDecodeResult;

public interface ISwiperAdapterListener {
    void onWaitingForDevice();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onNoDeviceDetected();

    void onWaitingForCardSwipe();

    void onCardSwipeDetected();

    void onDecodingStart();

    /**
     * track1..track3: masked PAN, expiry date (YYMM) and service code; encTracks the encrypted
     * track data in hex.
     */
    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
            int track2Length, int track3Length, String randomNumber, String track1, String track2,
            String track3);

    void onDecodeError(SwiperDecodeResult decodeResult);

    void onInterrupted();

    void onTimeout();

    void onError(int errorState, String message);
}
