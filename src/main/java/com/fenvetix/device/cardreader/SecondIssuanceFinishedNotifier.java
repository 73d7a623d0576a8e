package com.fenvetix.device.cardreader;

import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * Reports an EMV trade that ended after the issuer's answer, as EmvCallback set it.
 */
final class SecondIssuanceFinishedNotifier implements Runnable {
    private final CardReadController controller;
    boolean success;
    EmvTransInfo info;

    SecondIssuanceFinishedNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onEmvFinished(success, info);
    }
}
