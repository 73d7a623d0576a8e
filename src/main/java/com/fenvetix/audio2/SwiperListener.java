package com.fenvetix.audio2;

public interface SwiperListener {
    void onWaitingForDevice();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onNoDeviceDetected();

    void onWaitingForCardSwipe();

    void onCardSwipeDetected();

    void onDecodingStart();

    /**
     * A track status is 0 when the track was read, 1 when not; ksn, encryptedTrack and
     * randomNumber are hex.
     */
    void onDecodeCompleted(String track1, String ksn, String track2, int track1Status, int track2Status,
            int track3Status, String track3, String encryptedTrack, String randomNumber, String extraData);

    void onDecodeError(AudioDecodeResult decodeResult);

    void onInterrupted();

    void onTimeout();

    void onError(int errorCode, String message);
}
