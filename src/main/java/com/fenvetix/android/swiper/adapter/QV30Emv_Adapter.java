/*
 * Connects the app to a card reader through a CardReadController. App calls such as AID and CA key
 * setup, card reads, PIN entry, second issuance and cancelling are passed down to the controller.
 * The controller's reader events, received as its QpbocListener and CardReadListener, are passed
 * up to one stored ISwiperEmvAdapterListener. The controller is created in a constructor, either
 * with only a context or with Bluetooth addresses as well, and registers this object for both
 * callback kinds. If creation throws, swiper stays null and each null-guarded method does nothing
 * or returns null or false. Events arriving before setListener, or after it is given null, are
 * discarded.
 */
package com.fenvetix.android.swiper.adapter;

import android.content.Context;

import com.fenvetix.android.swiper.SwiperControllerState;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.device.cardreader.CardReadController;
import com.fenvetix.device.cardreader.CardReadListener;
import com.fenvetix.device.cardreader.QpbocListener;
import com.fenvetix.device.cardreader.SwipeErrorCode;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

public class QV30Emv_Adapter implements ISwiperEmvAdapter, QpbocListener, CardReadListener {
	private CardReadController swiper = null;
	private ISwiperEmvAdapterListener listener = null;
	
	/**
	 * On failure the exception is printed and swiper remains null; nothing else in the class
	 * assigns it, so the adapter stays inert for its lifetime.
	 */
	public QV30Emv_Adapter(Context context) {
		try {
			swiper = new CardReadController(context, this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands the addresses to the controller at construction; setConnectParams can instead set them
	 * later through setBluetoothAddress.
	 */
	public QV30Emv_Adapter(Context context, String[] bluetoothAddress) {
		try {
			swiper = new CardReadController(context, bluetoothAddress, this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions from the controller are printed and swallowed here and in the other wrapped
	 * calls, so callers cannot tell whether the AID was stored.
	 */
	@Override
	public void addAID(AIDConfig arg0) {
		if(null != swiper){
			try {
				swiper.addAID2(arg0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void addCAPublicKey(byte[] arg0, CAPublicKey arg1) {
		if(null != swiper){
			try {
				swiper.addCAPublicKey2(arg0, arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void cancelCardRead() {
		if(null != swiper){
			try {
				swiper.cancelCardRead2();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * No try/catch: an exception from cancelEmv propagates to the caller, as do those from the
	 * other unwrapped controller calls in this class.
	 */
	@Override
	public void cancelEmv(boolean arg0) {
		if(null != swiper){
			swiper.cancelEmv(arg0);
		}
	}

	@Override
	public void cancelPininput() {
		if(null != swiper){
			try {
				swiper.cancelPinInput2();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void clearAllAID() {
		if(null != swiper){
			try {
				swiper.clearAllAID2();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void clearAllCAPublicKey(byte[] arg0) {
		if(null != swiper){
			try {
				swiper.clearCAPublicKeys(arg0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void deleteAID(byte[] arg0) {
		if(null != swiper){
			try {
				swiper.deleteAID2(arg0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void deleteCAPublicKey(byte[] arg0, int arg1) {
		if(null != swiper){
			try {
				swiper.deleteCAPublicKey2(arg0, arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops only the card read and keeps the controller reference, so later calls still go to it.
	 */
	@Override
	public void deleteSwiper() {
		if(null != swiper){
			swiper.stopCardRead();
		}
	}

	/**
	 * Reads the controller's hasFeature flag, the counterpart of setFeatureEnabled in
	 * setDetectDeviceChange.
	 */
	@Override
	public boolean detectDeviceChange() {
		if(null == swiper)
			return false;
		
		return swiper.hasFeature();
	}

	@Override
	public void doSecondIssuance(SecondIssuanceRequest arg0) {
		if(null != swiper){
			try {
				swiper.startSecondIssuance(arg0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public byte[] fetchProdAllocation() {
		// Like the other methods this returns nothing when the controller was not created.
		if(null == swiper)
			return null;
		
		return swiper.getProdAllocation();
	}

	@Override
	public String getSwiperKsn() {
		if(null == swiper)
			return null;
		
		return swiper.getKsn();
	}

	/**
	 * Returns STATE_IDLE whenever a controller exists, without asking the device; null means no
	 * controller was created.
	 */
	@Override
	public SwiperControllerState getSwiperState() {
		if(null == swiper)
			return null;
		
		return SwiperControllerState.STATE_IDLE;
	}

	/**
	 * Fixed value, the same whichever constructor built the adapter.
	 */
	@Override
	public SwiperType getSwiperType() {
		return SwiperType.QV30E_BLUETOOTH;
	}

	@Override
	public boolean isDevicePresent() {
		if(null == swiper)
			return false;
		
		return swiper.isConnected();
	}

	@Override
	public void onCardSwipeDetected() {
		if(null != listener && listener instanceof ISwiperEmvAdapterListener){
			listener.onCardSwipeDetected();
		}
	}

	/**
	 * The ten decode values pass through unchanged and in the same order.
	 */
	@Override
	public void onDecodeCompleted(String arg0, String arg1, String arg2,
			int arg3, int arg4, int arg5, String arg6, String arg7,
			String arg8, String arg9) {
		if(null != listener && listener instanceof ISwiperEmvAdapterListener){
			listener.onDecodeCompleted(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
		}

	}

	/**
	 * Translation is by enum constant name, so a SwipeErrorCode with no same-named
	 * SwiperDecodeResult constant makes valueOf throw IllegalArgumentException inside this
	 * callback.
	 */
	@Override
	public void onDecodeError(SwipeErrorCode arg0) {
		if(null != listener){
			listener.onDecodeError(SwiperDecodeResult.valueOf(arg0.toString()));
		}
	}

	@Override
	public void onDecodingStart() {
		if(null != listener)
			listener.onDecodingStart();
	}

	/**
	 * Link connect and disconnect are turned into plug and unplug events for the listener.
	 */
	@Override
	public void onDeviceConnected() {
		onDevicePlugged();
	}

	@Override
	public void onDeviceDisconnected() {
		onDeviceUnplugged();
	}

	@Override
	public void onDevicePlugged() {
		if(null != listener)
			listener.onDevicePlugged();
	}

	@Override
	public void onDeviceUnplugged() {
		if(null != listener)
			listener.onDeviceUnplugged();
	}

	@Override
	public void onEmvFinished(boolean arg0, EmvTransInfo arg1) {
		if(null != listener)
			listener.onEmvFinished(arg0, arg1);
	}

	@Override
	public void onError(String arg0) {
		if(null != listener)
			listener.onError(arg0);
	}

	@Override
	public void onFallback(EmvTransInfo arg0) {
		if(null != listener && listener instanceof ISwiperEmvAdapterListener){
			listener.onFallback(arg0);
		}
	}

	@Override
	public void onInterrupted() {
		if(null != listener)
			listener.onInterrupted();
	}

	@Override
	public void onNoDeviceDetected() {
		if(null != listener)
			listener.onNoDeviceDetected();
	}

	/**
	 * Reaches the listener only if it also implements ISwiperKeyboardAdapterListener; the two
	 * trailing byte arrays are not forwarded.
	 */
	@Override
	public void onPinInputCompleted(String arg0, String arg1, int arg2,
			byte[] arg3, byte[] arg4) {
		if(null != listener && listener instanceof ISwiperKeyboardAdapterListener){
			listener.onPinInputCompleted(arg0, arg1, arg2);
		}
	}

	@Override
	public void onQPBOCFinished(EmvTransInfo arg0) {

	}

	@Override
	public void onRequestOnline(EmvTransInfo arg0) {
		if(null != listener && listener instanceof ISwiperEmvAdapterListener){
			listener.onRequestOnline(arg0);
		}
	}

	public void onRequestPinEntry(EmvTransInfo arg0) {
		if(null != listener && listener instanceof ISwiperEmvAdapterListener){
			listener.onRequestPinEntry(arg0);
		}
	}

	public void onRequestSelectApplication(EmvTransInfo arg0) {
		if(null != listener && listener instanceof ISwiperEmvAdapterListener){
			listener.onRequestSelectApplication(arg0);
		}
	}

	public void onRequestTransferConfirm(EmvTransInfo arg0) {
		if(null != listener && listener instanceof ISwiperEmvAdapterListener){
			listener.onRequestTransferConfirm(arg0);
		}
	}

	@Override
	public void onTimeout() {
		if(null != listener)
			listener.onTimeout();
	}

	@Override
	public void onWaitingForCardSwipe() {
		if(null != listener)
			listener.onWaitingForCardSwipe();
	}

	@Override
	public void onWaitingForDevice() {
		if(null != listener)
			listener.onWaitingForDevice();
	}

	@Override
	public void onWaitingForPinEnter() {
		if(null != listener)
			listener.onWaitingForPinEnter();
	}

	@Override
	public void resetScreen() {
		if(null != swiper)
			swiper.resetDevice();
	}

	@Override
	public void setConnectParams(String[] arg0) {
		if(null != swiper){
			try {
				swiper.setBluetoothAddress(arg0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setDetectDeviceChange(boolean arg0) {
		if(null != swiper){
			swiper.setFeatureEnabled(arg0);
		}
	}

	/**
	 * A listener of another type fails the cast with ClassCastException; null clears it, after
	 * which every callback is ignored.
	 */
	@Override
	public void setListener(ISwiperAdapterListener arg0) {
		listener = (ISwiperEmvAdapterListener)arg0;
	}

	@Override
	public void setStartParameter(int arg0, Object arg1) {
		if(null != swiper)
			swiper.putParam(arg0, arg1);
	}

	/**
	 * PIN entry is begun through the controller's startPolling rather than a PIN-specific call.
	 */
	@Override
	public void startInputPIN() {
		if(null != swiper)
			swiper.startPolling();
	}

	/**
	 * Starts a card read with all five controller arguments null.
	 */
	@Override
	public void startSwiper() {
		if(null != swiper)
			swiper.startCardRead(null, null, null, null, null);
	}

	@Override
	public void startSwiper(String arg0) {
		// No-op for this reader.
	}

	/**
	 * Passes the string and module types as the first two card-read arguments and leaves the other
	 * three null; the one-argument overload above does nothing.
	 */
	@Override
	public void startSwiper(String arg0, ModuleType[] arg1) {
		if(null != swiper)
			swiper.startCardRead(arg0, arg1, null, null, null);
	}

	/**
	 * Stops every controller operation, whereas deleteSwiper stops only the card read.
	 */
	@Override
	public void stopSwiper() {
		if(null != swiper){
			swiper.stopAllOperations();
		}
	}

}
