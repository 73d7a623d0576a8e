// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype;

import android.content.Context;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

public interface DeviceDriver {
    /** closeListener hears once when the connection ends. */
    Device connect(Context context, DeviceConnParams params, DeviceEventListener closeListener);
}
