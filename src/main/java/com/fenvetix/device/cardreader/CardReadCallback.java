/*
 * Lets the card-reading thread block in awaitEvent until the reader answers; onEvent stores the
 * event before releasing the one-shot latch, so the event is readable once awaitEvent returns.
 */
package com.fenvetix.device.cardreader;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.CountDownLatch;

/**
 * Holds the reader's answer to openCardReader until the card-reading thread takes it.
 */
final class CardReadCallback implements DeviceEventListener {
    private final CardReadController controller;
    private final CountDownLatch latch = new CountDownLatch(1);
    volatile Object event;

    CardReadCallback(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Object event) {
        this.event = event;
        latch.countDown();
    }

    void awaitEvent() throws InterruptedException {
        latch.await();
    }
}
