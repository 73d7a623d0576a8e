package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

import java.util.List;
import java.util.Map;

/**
 * Results of CDCSwiperController, delivered on the thread that created the controller.
 */
public interface DCSwiperControllerListener {

	void onDeviceScanning();

	void onDeviceScanStopped();

	void onDeviceListRefresh(List<DcBleDevice> list);

	void onDeviceConnected();

	void onDeviceDisconnected();

	void onDeviceConnectedFailed();

	void onWaitingForDevice();

	void onWaitingForCardSwipe();

	void onDetectedCard();

	void onNeedInsertICCard();

	void onPressCancleKey();

	void onTimeout();

	void onError(int errorCode);

	/**
	 * @param cardInfos the reader's card data block (hex), sent to the server as it is
	 * @param maskedPAN the card number with its middle digits masked
	 * @param PAN       the card number
	 */
	void onReturnCardInfo(String cardInfos, String maskedPAN, String PAN);

	void onReturnCardNum(String cardNum);

	void onReturnDeviceInfo(Map<String, String> argItemGroups);
}
