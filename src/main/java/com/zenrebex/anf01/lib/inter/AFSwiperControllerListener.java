package com.zenrebex.anf01.lib.inter;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;

import java.util.List;
import java.util.Map;

/**
 * Results of CAFSwiperController.
 */
public interface AFSwiperControllerListener {

    void onDeviceScanning();

    void onDeviceScanStopped();

    void onDeviceListRefresh(List<AFBleDevice> list);

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onDeviceConnectedFailed();

    void onWaitingForDevice();

    void onReturnDeviceInfo(Map<String, String> argItemGroups);

    void onWaitingForCardSwipe();

    void onDetectedCard();

    void onPressCancleKey();

    void onDisplayBalance();

    void onNeedInsertICCard();

    /**
     * @param cardInfos  the card data block built from the reader's answers
     * @param maskedPAN  the card number
     * @param trackData3 the encrypted field 59 (encSN), "" when there is none
     */
    void onReturnCardInfo(String cardInfos, String maskedPAN, String trackData3);

    void onReturnCardNum(String cardNum);

    void onTimeout();

    void onError(int errorCode);
}
