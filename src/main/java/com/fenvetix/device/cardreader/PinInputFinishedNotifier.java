/*
 * Turns the stored PIN event into the arguments of onPinInputCompleted when run.
 */
package com.fenvetix.device.cardreader;

import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.util.ISOUtils;

/**
 * Reports the PIN event PinInputCallback set in event.
 */
final class PinInputFinishedNotifier implements Runnable {
    private final CardReadController controller;
    PinInputEvent event;

    PinInputFinishedNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The encrypted PIN is read once and passed both as hex text and as raw bytes; when it is
        // null, the hex argument is null too.
        byte[] pin = event.getEncrypPin();
        controller.callback.onPinInputCompleted(ISOUtils.hexString(event.getKsn()),
                pin == null ? null : ISOUtils.hexString(pin), event.getInputLen(), pin, event.getKsn());
    }
}
