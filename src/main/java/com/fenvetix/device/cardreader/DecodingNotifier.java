/*
 * Calls onDecodingStart on the controller's callback when run, reporting that card data is being
 * decoded.
 */
package com.fenvetix.device.cardreader;

final class DecodingNotifier implements Runnable {
    private final CardReadController controller;

    DecodingNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onDecodingStart();
    }
}
