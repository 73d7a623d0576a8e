/*
 * Adapts a PayModemController to the ISwiperAdapter interface and relays the controller's
 * PayModemListener callbacks to an ISwiperAdapterListener. The constructor creates the controller
 * with this adapter as its listener, so controller events come back through the callback methods
 * at the bottom. Each callback forwards to the listener given to setListener, or drops the event
 * if none has been set. State and decode-error enums are translated by constant name: the PayModem
 * constant's toString is looked up with valueOf in the matching swiper enum. The control methods
 * return a neutral value when the controller is null and otherwise delegate directly.
 */
package com.fenvetix.android.swiper.adapter;

import android.content.Context;

import com.fenvetix.android.swiper.SwiperControllerState;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.paymodem.PayModemController;
import com.fenvetix.paymodem.PayModemDecodeResult;
import com.fenvetix.paymodem.PayModemListener;
import com.fenvetix.paymodem.PayModemState;

public class WIFI_PayModem_Adapter implements ISwiperAdapter, PayModemListener {
	
	/**
	 * Created once in the constructor; each control method returns false, null or nothing when it
	 * is null.
	 */
	private PayModemController swiperController = null;
	/**
	 * Stays null until setListener is called, and while it is null every callback below discards
	 * its event.
	 */
	private ISwiperAdapterListener listener = null;

	public WIFI_PayModem_Adapter(Context p_context) {
		// Passing this registers the adapter as the controller's listener, so controller events
		// arrive in the callbacks below.
		swiperController = new PayModemController(p_context, this);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////// 以下是对接口 com.fenvetix.android.swiper.adapter.ISwiperAdapter 的实现  /////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see com.fenvetix.android.swiper.adapter.ISwiperAdapter#deleteSwiper()
	 */
	@Override
	public void deleteSwiper() {
		if (swiperController == null)
			return;
		swiperController.release();
	}

	/* (non-Javadoc)
	 * @see com.fenvetix.android.swiper.adapter.ISwiperAdapter#detectDeviceChange()
	 */
	@Override
	public boolean detectDeviceChange() {
		if (swiperController == null)
			return false;
		
		return swiperController.isDetectDeviceChange();
	}

	/* (non-Javadoc)
	 * @see com.fenvetix.android.swiper.adapter.ISwiperAdapter#getSwiperKsn()
	 */
	@Override
	public String getSwiperKsn() {
		if (swiperController == null)
			return null;
		return swiperController.getKsn();
	}

	/* (non-Javadoc)
	 * @see com.fenvetix.android.swiper.adapter.ISwiperAdapter#getSwiperState()
	 */
	@Override
	public SwiperControllerState getSwiperState() {
		if (swiperController == null)
			return null;
		// Translates by constant name; valueOf throws IllegalArgumentException if
		// SwiperControllerState has no constant whose name matches the PayModem state's name.
		return SwiperControllerState.valueOf(swiperController.getState().toString());
	}

	/* (non-Javadoc)
	 * @see com.fenvetix.android.swiper.adapter.ISwiperAdapter#getSwiperType()
	 */
	@Override
	public SwiperType getSwiperType() {
		// Fixed value that does not depend on the controller.
		return SwiperType.PAYFi;
	}

	/* (non-Javadoc)
	 * @see com.fenvetix.android.swiper.adapter.ISwiperAdapter#isDevicePresent()
	 */
	@Override
	public boolean isDevicePresent() {
		if (swiperController == null)
			return false;
		return swiperController.isDevicePresent();
	}

	/* (non-Javadoc)
	 * @see com.fenvetix.android.swiper.adapter.ISwiperAdapter#setDetectDeviceChange(boolean)
	 */
	@Override
	public void setDetectDeviceChange(boolean detect) {
		if (swiperController == null)
			return;
		swiperController.setDetectDeviceChange(detect);
	}

	/* (non-Javadoc)
	 * @see com.fenvetix.android.swiper.adapter.ISwiperAdapter#setListener(com.fenvetix.android.swiper.adapter.ISwiperAdapterListener)
	 */
	@Override
	public void setListener(ISwiperAdapterListener listener) {
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see com.fenvetix.android.swiper.adapter.ISwiperAdapter#startSwiper()
	 */
	@Override
	public void startSwiper() {
		if (swiperController == null) 
			return;
		
		// Starts only from STATE_IDLE, so a call while a read is already in progress is silently
		// ignored rather than restarting it.
		if (swiperController.getState() == PayModemState.STATE_IDLE)
			swiperController.start();

	}

	/* (non-Javadoc)
	 * @see com.fenvetix.android.swiper.adapter.ISwiperAdapter#stopSwiper()
	 */
	@Override
	public void stopSwiper() {
		if (swiperController == null) 
			return;
		// Unlike startSwiper, stop is delegated without any state check.
		swiperController.stop();
	}
	

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////// 以下是对接口 com.fenvetix.paymodem.PayModemListener 的实现 com.fenvetix.paymodem.PayModemController  ////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onWaitingForDevice() {
		if (listener == null)
			return;
		listener.onWaitingForDevice();
	}

	@Override
	public void onDevicePlugged() {
		if (listener == null)
			return;
		listener.onDevicePlugged();
	}

	@Override
	public void onDeviceUnplugged() {
		if (listener == null)
			return;
		listener.onDeviceUnplugged();
	}

	@Override
	public void onNoDeviceDetected() {
		if (listener == null)
			return;
		listener.onNoDeviceDetected();
	}

	@Override
	public void onWaitingForCardSwipe() {
		if (listener == null)
			return;
		listener.onWaitingForCardSwipe();
	}

	@Override
	public void onCardSwipeDetected() {
		if (listener == null)
			return;
		listener.onCardSwipeDetected();
	}

	@Override
	public void onDecodingStart() {
		if (listener == null)
			return;
		listener.onDecodingStart();
	}

	@Override
	public void onDecodeCompleted(String formatID, String ksn, String EncTracks,
			int track1Length, int track2Length, int track3Length,
			String randomNumber, String track1, String track2, String track3) {
		if (listener == null)
			return;
		// All ten values are passed through unchanged and in the same order.
		listener.onDecodeCompleted(formatID, ksn, EncTracks, track1Length, 
				track2Length, track3Length, randomNumber, track1, track2, track3);

	}

	@Override
	public void onDecodeError(PayModemDecodeResult decodeError) {
		if (listener == null)
			return;
		// Same name-based translation as getSwiperState; a decode result with no same-named
		// SwiperDecodeResult constant makes valueOf throw.
		listener.onDecodeError(SwiperDecodeResult.valueOf(decodeError.toString()));
	}

	@Override
	public void onInterrupted() {
		if (listener == null)
			return;
		listener.onInterrupted();
	}

	@Override
	public void onTimeout() {
		if (listener == null)
			return;
		listener.onTimeout();
	}

	@Override
	public void onError(int errorState, String message) {
		if (listener == null)
			return;
		listener.onError(errorState, message);

	}

}
