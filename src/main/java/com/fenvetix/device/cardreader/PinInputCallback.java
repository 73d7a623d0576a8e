/*
 * Sorts the reader's PIN-input event into three outcomes, each posted to the controller's handler.
 * A success stores the event in the finished notifier first, a user cancel posts notifyCancelled,
 * and any other failure is reported as a timeout.
 */
package com.fenvetix.device.cardreader;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.PinInputEvent;

final class PinInputCallback implements DeviceEventListener {
    private final CardReadController controller;

    PinInputCallback(CardReadController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Object event) {
        PinInputEvent pinEvent = (PinInputEvent) event;
        if (pinEvent.isSuccess()) {
            ((PinInputFinishedNotifier) controller.notifyPinInputFinished).event = pinEvent;
            controller.handler.post(controller.notifyPinInputFinished);
        } else if (pinEvent.isUserCanceled()) {
            controller.handler.post(controller.notifyCancelled);
        } else {
            controller.handler.post(controller.notifyTimeout);
        }
    }
}
