package com.zaldalia.p27.lib.bluetooth4;

/**
 * The BLE link that BTLECommands run against; BTDeviceInfo names the device a command is for.
 */
public class BTLEDeviceManager {

	public static class BTDeviceInfo {
		public final String name;
		public final String address;

		public BTDeviceInfo(String name, String address) {
			this.name = name;
			this.address = address;
		}
	}
}
