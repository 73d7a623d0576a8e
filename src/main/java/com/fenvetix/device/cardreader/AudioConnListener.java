package com.fenvetix.device.cardreader;

import com.newland.mtype.event.DeviceEventListener;

/**
 * Hears the audio-jack reader being pulled out, and closes the connection.
 */
final class AudioConnListener implements DeviceEventListener {
    private final CardReadController controller;

    AudioConnListener(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Object event) {
        controller.closeDevice();
    }
}
