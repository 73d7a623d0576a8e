/*
 * Reads the controller's swipeData when run and reports it through onDecodeCompleted.
 */
package com.fenvetix.device.cardreader;

final class SwipeSuccessNotifier implements Runnable {
    private final CardReadController controller;

    SwipeSuccessNotifier(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        SwipeData data = controller.swipeData;
        // The format id is always empty; track2 and track3 come from the controller's expiryDate
        // and serviceCode, not from SwipeData.
        controller.callback.onDecodeCompleted("", data.getKsn(), data.getSecondThirdTrackData(),
                data.getFirstTrackLength(), data.getSecondTrackLength(), data.getThirdTrackLength(),
                data.getRandom(), data.getMaskedPan(), controller.expiryDate, controller.serviceCode);
    }
}
