// Stand-in for the JHL reader SDK's BluetoothIBridgeDevice (not served by any registry): a found reader.
package com.jhl.bluetooth.ibridge;

import android.bluetooth.BluetoothDevice;

public class BluetoothIBridgeDevice {
    public BluetoothDevice mDevice;
    private final String name;

    public BluetoothIBridgeDevice(BluetoothDevice device, String name) {
        mDevice = device;
        this.name = name;
    }

    public String getDeviceName() {
        return name;
    }

    public String getDeviceAddress() {
        return mDevice.getAddress();
    }
}
