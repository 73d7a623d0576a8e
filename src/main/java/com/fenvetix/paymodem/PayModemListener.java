/*
 * Callbacks for one magnetic card read on the pay modem, from waiting for a swipe through decoding
 * to the decoded fields, an error, an interruption or a timeout.
 */
package com.fenvetix.paymodem;

public interface PayModemListener {
    void onWaitingForDevice();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onNoDeviceDetected();

    void onWaitingForCardSwipe();

    void onCardSwipeDetected();

    void onDecodingStart();

    /**
     * PayModemController reports each track length as the length of the matching track string.
     */
    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
            int track2Length, int track3Length, String randomNumber, String track1, String track2,
            String track3);

    void onDecodeError(PayModemDecodeResult decodeResult);

    void onInterrupted();

    void onTimeout();

    void onError(int errorState, String message);
}
