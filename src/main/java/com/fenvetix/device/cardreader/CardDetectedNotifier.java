/*
 * Calls onCardSwipeDetected on the controller's callback when run, so posting it reports that a
 * card was detected.
 */
package com.fenvetix.device.cardreader;

final class CardDetectedNotifier implements Runnable {
    private final CardReadController controller;

    CardDetectedNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onCardSwipeDetected();
    }
}
