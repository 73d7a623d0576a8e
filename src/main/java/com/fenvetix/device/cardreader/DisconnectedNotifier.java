/*
 * Calls onDeviceDisconnected on the controller's callback when run, reporting that the reader
 * connection has ended.
 */
package com.fenvetix.device.cardreader;

final class DisconnectedNotifier implements Runnable {
    private final CardReadController controller;

    DisconnectedNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onDeviceDisconnected();
    }
}
