package com.fenvetix.device.cardreader;

import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * Reports the trade EmvCallback set in info; the issuer's answer goes back through
 * startSecondIssuance.
 */
final class RequestOnlineNotifier implements Runnable {
    private final CardReadController controller;
    EmvTransInfo info;

    RequestOnlineNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.callback.onRequestOnline(info);
    }
}
