/*
 * Calls onDeviceConnected on the controller's callback when run, reporting a new reader
 * connection.
 */
package com.fenvetix.device.cardreader;

final class ConnectedNotifier implements Runnable {
    private final CardReadController controller;

    ConnectedNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onDeviceConnected();
    }
}
