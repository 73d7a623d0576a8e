// Stand-in for the JHL reader SDK's JHLEmvCallback (not served by any registry): the reader's events.
package com.jhl.jhlemv;

import android.bluetooth.BluetoothDevice;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.Map;

public interface JHLEmvCallback {
    void JHLEMVBatteryLow(int level);

    void JHLEMVReturnDeviceInfo(Map<String, String> info);

    void onJHLCardNumber(String cardNumber);

    void onJHLEMVBluetoothPowerOff();

    void onJHLEMVBluetoothPowerOn();

    void onJHLEMVBTConnected(BluetoothDevice device);

    void onJHLEMVBTConnectTimeout();

    void onJHLEMVBTDisconnected();

    void onDeviceFoundList(ArrayList<BluetoothIBridgeDevice> devices);

    void onJHLEMVBTScanTimeout();

    void onJHLEMVDeviceNotConnect();

    void onJHLEMVError(int code, String message);

    void onJHLEMVTrackData(Map<String, String> data);

    void onJHLEMVICData(Map<String, String> data);

    void onJHLEMVPOSCancel(boolean cancelled);

    void onJHLEMVWaitingForCard();

    void onJHLEMVBTFindNewPeripheral(BluetoothDevice device);

    void onJHLEMVReturnPayResultData(String result);

    void onSendDataTimeout();
}
