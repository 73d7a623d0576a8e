/*
 * Calls onWaitingForCardSwipe on the controller's callback when run, so the listener can ask for a
 * card.
 */
package com.fenvetix.device.cardreader;

final class ReadingNotifier implements Runnable {
    private final CardReadController controller;

    ReadingNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onWaitingForCardSwipe();
    }
}
