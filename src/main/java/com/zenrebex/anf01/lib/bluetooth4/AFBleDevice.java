/*
 * Holds the name, address and signal strength of one reader; all three are set in the constructor
 * and only read afterwards, BlueManager passing rssi 0 when it connects.
 */
package com.zenrebex.anf01.lib.bluetooth4;

/**
 * A reader found by a BLE scan.
 */
public class AFBleDevice {
    private String deviceName;
    private String address;
    private int rssi;

    public AFBleDevice(String deviceName, String address, int rssi) {
        this.deviceName = deviceName;
        this.address = address;
        this.rssi = rssi;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }
}
