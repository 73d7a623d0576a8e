package com.zenrebex.anf01.lib.inter;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;

/**
 * Link events from BlueManager, on its callback threads.
 */
public interface BlueStateListener {

    /** state 1: the device list changed (bluetoothDevice is the new one); 0: scanning stopped */
    void scanDeviceState(int state, AFBleDevice bluetoothDevice);

    /** state 0: connecting failed; 1: connected; 2: disconnected */
    void conDeviceState(int state, AFBleDevice bluetoothDevice);

    /** an order was given while no device is connected */
    void deviceNoConnect();
}
