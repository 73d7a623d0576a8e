/*
 * Passes the controller's errorMessage to onError; CardReadTask and EmvCallback set the message
 * before posting.
 */
package com.fenvetix.device.cardreader;

final class FailedNotifier implements Runnable {
    private final CardReadController controller;

    FailedNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onError(controller.errorMessage);
    }
}
