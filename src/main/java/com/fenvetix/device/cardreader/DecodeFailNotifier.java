/*
 * Reports the controller's swipeError through onDecodeError; the field is read at run time, so it
 * must be set before posting.
 */
package com.fenvetix.device.cardreader;

final class DecodeFailNotifier implements Runnable {
    private final CardReadController controller;

    DecodeFailNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onDecodeError(controller.swipeError);
    }
}
