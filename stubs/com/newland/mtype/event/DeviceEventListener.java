// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.event;

public interface DeviceEventListener {
    void onEvent(Object event);
}
