package com.fenvetix.device.cardreader;

/**
 * Connects to the reader and takes a PIN from its keypad.
 */
final class PollingThread extends Thread {
    private final CardReadController controller;

    PollingThread(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            controller.connectDevice();
        } catch (Exception e) {
            controller.handler.post(controller.notifyPollingResult);
            return;
        }
        controller.startPinInput();
    }
}
