package com.zaldalia.p27.lib.bluetooth3;

/**
 * Takes each complete frame BlueCom receives.
 */
public interface posReceived {
	void onReceived(byte[] frame);
}
