/*
 * Calls onWaitingForPinEnter on the controller's callback when run, telling the listener to expect
 * PIN entry.
 */
package com.fenvetix.device.cardreader;

final class PinInputNotifier implements Runnable {
    private final CardReadController controller;

    PinInputNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onWaitingForPinEnter();
    }
}
