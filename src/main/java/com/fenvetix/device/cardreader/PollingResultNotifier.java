/*
 * Calls onNoDeviceDetected on the controller's callback when run; the cause of the connection
 * failure is not passed on.
 */
package com.fenvetix.device.cardreader;

/**
 * Posted by PollingThread when no reader answered.
 */
final class PollingResultNotifier implements Runnable {
    private final CardReadController controller;

    PollingResultNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onNoDeviceDetected();
    }
}
