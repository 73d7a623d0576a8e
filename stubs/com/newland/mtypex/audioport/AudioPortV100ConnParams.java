// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtypex.audioport;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

public class AudioPortV100ConnParams implements DeviceConnParams {
    /** Hears when the reader is pulled from the jack. */
    public final DeviceEventListener listener;

    public AudioPortV100ConnParams(DeviceEventListener listener) {
        this.listener = listener;
    }
}
