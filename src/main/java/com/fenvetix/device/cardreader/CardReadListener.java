package com.fenvetix.device.cardreader;

import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * Events of CardReadController, delivered on the thread that built it.
 */
public interface CardReadListener {
    void onWaitingForDevice();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onNoDeviceDetected();

    void onWaitingForCardSwipe();

    void onCardSwipeDetected();

    void onDecodingStart();

    /**
     * A magnetic card read: encTracks is the second and third track data in hex; track1..track3
     * the masked PAN, the expiry date (YYMM) and the service code.
     */
    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
            int track2Length, int track3Length, String randomNumber, String track1, String track2,
            String track3);

    void onDecodeError(SwipeErrorCode errorCode);

    void onError(String message);

    void onTimeout();

    void onInterrupted();

    void onWaitingForPinEnter();

    /**
     * ksn and pin in hex; pin is null when the card needs none.
     */
    void onPinInputCompleted(String ksn, String pin, int inputLength, byte[] pinBlock, byte[] ksnBytes);

    void onRequestOnline(EmvTransInfo info);

    void onEmvFinished(boolean success, EmvTransInfo info);

    void onFallback(EmvTransInfo info);
}
