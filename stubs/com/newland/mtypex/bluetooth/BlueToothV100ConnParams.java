// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

public class BlueToothV100ConnParams implements DeviceConnParams {
    public final String address;
    public final DeviceEventListener listener;
    private boolean usingInsecure;

    public BlueToothV100ConnParams(String address, DeviceEventListener listener) {
        this.address = address;
        this.listener = listener;
    }

    public void setUsingInsecure(boolean usingInsecure) {
        this.usingInsecure = usingInsecure;
    }
}
