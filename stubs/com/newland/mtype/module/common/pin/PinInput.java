// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/** PIN entry on the reader's keypad; listener gets a PinInputEvent. */
public interface PinInput {
    void startPinInput(int maxLength, long timeout, TimeUnit unit, DeviceEventListener listener);

    void startPinInput(int maxLength, long timeout, TimeUnit unit, DeviceEventListener listener,
            boolean needPassword);

    void startPinInputWithNonBlock(int maxLength, long timeout, TimeUnit unit,
            DeviceEventListener listener);

    void cancelPinInput();
}
