/*
 * Runnable that connects the controller to the reader and then starts the trade with the amount,
 * module types and byte arrays given to its constructor.
 */
package com.fenvetix.device.cardreader;

import com.newland.mtype.ModuleType;

/**
 * Connects to the reader, then runs one trade on this thread.
 */
final class CardReadTask implements Runnable {
    private final CardReadController controller;
    private final String transferAmount;
    private final ModuleType[] types;
    private final byte[] popdata;
    private final byte[] blackCheckNum;
    private final byte[] customerField;

    CardReadTask(CardReadController controller, String transferAmount, ModuleType[] types,
            byte[] popdata, byte[] blackCheckNum, byte[] customerField) {
        this.controller = controller;
        this.transferAmount = transferAmount;
        this.types = types;
        this.popdata = popdata;
        this.blackCheckNum = blackCheckNum;
        this.customerField = customerField;
    }

    @Override
    public void run() {
        try {
            controller.connectDevice();
        } catch (Exception e) {
            // On a connection failure the message is set before notifyFailed is posted, so the
            // failure report can read it, and startTrade is skipped.
            controller.errorMessage = "设备连接失败!";
            controller.handler.post(controller.notifyFailed);
            return;
        }
        controller.startTrade(transferAmount, types, popdata, blackCheckNum, customerField);
    }
}
