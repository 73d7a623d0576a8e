/*
 * Calls onInterrupted on the controller's callback when run, so posting it reports an
 * interruption.
 */
package com.fenvetix.device.cardreader;

final class CancelledNotifier implements Runnable {
    private final CardReadController controller;

    CancelledNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onInterrupted();
    }
}
