/*
 * Calls onTimeout on the controller's callback when run, reporting that the wait ran out.
 */
package com.fenvetix.device.cardreader;

final class TimeoutNotifier implements Runnable {
    private final CardReadController controller;

    TimeoutNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onTimeout();
    }
}
