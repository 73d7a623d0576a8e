package com.fenvetix.device.cardreader;

import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * Reports an EMV trade that ended without going online, as EmvCallback set it.
 */
final class EmvFinishedNotifier implements Runnable {
    private final CardReadController controller;
    boolean success;
    EmvTransInfo info;

    EmvFinishedNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onEmvFinished(success, info);
    }
}
