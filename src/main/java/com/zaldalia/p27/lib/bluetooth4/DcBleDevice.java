package com.zaldalia.p27.lib.bluetooth4;

/**
 * A reader found by a scan or the one connected.
 */
public class DcBleDevice {
	private String deviceName;
	private String address;
	private int rssi;

	public DcBleDevice(String deviceName, String address, int rssi) {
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
