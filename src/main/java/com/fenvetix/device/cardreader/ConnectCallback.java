package com.fenvetix.device.cardreader;

import com.newland.mtype.event.DeviceEventListener;

/**
 * Hears the end of the connection to the reader.
 */
final class ConnectCallback implements DeviceEventListener {
    private final CardReadController controller;

    ConnectCallback(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Object event) {
        controller.handler.post(controller.notifyDisconnected);
    }
}
