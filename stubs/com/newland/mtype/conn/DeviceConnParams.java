// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.conn;

/** How to reach a reader: over Bluetooth or through the audio jack. */
public interface DeviceConnParams {
}
