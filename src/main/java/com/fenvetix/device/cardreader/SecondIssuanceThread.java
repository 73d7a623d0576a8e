/*
 * Runs secondIssuance with the stored request on its own thread, so the thread that starts it is
 * not blocked.
 */
package com.fenvetix.device.cardreader;

import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

/**
 * Gives the issuer's answer to the IC card of the trade that went online.
 */
final class SecondIssuanceThread extends Thread {
    private final CardReadController controller;
    private final SecondIssuanceRequest request;

    SecondIssuanceThread(CardReadController controller, SecondIssuanceRequest request) {
        this.controller = controller;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            controller.emvController.secondIssuance(request);
        } catch (Exception e) {
            // An exception becomes an error message with its text appended, set before
            // notifyFailed is posted so the failure report carries it.
            controller.errorMessage = "二次授权失败!" + e.getMessage();
            controller.handler.post(controller.notifyFailed);
        }
    }
}
