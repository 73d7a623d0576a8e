/*
 * Base for a Bluetooth LE operation tied to one device's info, which a subclass runs against a
 * BTLEDeviceManager through execute.
 */
package com.zaldalia.p27.lib.bluetooth4;

public abstract class BTLECommand {

    protected BTLEDeviceManager.BTDeviceInfo mDeviceInfo;

    protected static final String TAG = "BTLECommand";

    public BTLECommand(BTLEDeviceManager.BTDeviceInfo info) {
        mDeviceInfo = info;
    }

    public abstract boolean execute(BTLEDeviceManager deviceManager);


}
