/*
 * Bridges the EMV kernel's callbacks to the controller. Each callback updates shared controller
 * fields and then posts one of the controller's notifiers to its handler. The online flag records
 * whether this trade asked to go online, and that flag decides which notifier reports the finish.
 */
package com.fenvetix.device.cardreader;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * Relays the EMV kernel's requests and result for an IC card trade.
 */
final class EmvCallback implements EmvControllerListener {
    private final CardReadController controller;
    /**
     * Set by the first online request and never cleared, so one instance serves a single trade.
     */
    private boolean online;

    EmvCallback(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void onRequestOnline(EmvTransInfo info) {
        online = true;
        ((RequestOnlineNotifier) controller.notifyRequestOnline).info = info;
        controller.handler.post(controller.notifyRequestOnline);
    }

    @Override
    public void onEmvFinished(boolean success, EmvTransInfo info) {
        controller.emvRunning = false;
        // The notifier's fields are filled before the post, so they are in place when the handler
        // runs it.
        if (online) {
            SecondIssuanceFinishedNotifier notifier = (SecondIssuanceFinishedNotifier) controller.notifySecondIssuanceFinished;
            notifier.success = success;
            notifier.info = info;
        } else {
            EmvFinishedNotifier notifier = (EmvFinishedNotifier) controller.notifyEmvFinished;
            notifier.success = success;
            notifier.info = info;
        }
        controller.handler.post(online ? controller.notifySecondIssuanceFinished : controller.notifyEmvFinished);
    }

    @Override
    public void onError(Exception e) {
        controller.emvRunning = false;
        // The message carries the kernel exception's own text after the fixed prefix.
        controller.errorMessage = "IC卡交易失败!" + e.getMessage();
        controller.handler.post(controller.notifyFailed);
    }
}
