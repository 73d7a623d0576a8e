/*
 * Singleton that finds readers by classic Bluetooth discovery, connects through ConnectDevice and
 * runs one card order at a time. Order methods mark isTransfering and call exchange, which builds
 * the frame with frame and tlv, sends it under a ThreadManager timeout and parses the reply's
 * TLVs. getCardNumber and startSwiper run it on a worker thread from runOrder, and getDeviceInfo
 * runs it on the caller's thread. Results and failures reach the listener through post and report
 * on the main looper, so the listener must be set before scanning, connecting or ordering.
 */
package com.zaldalia.p27.lib.inter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.zaldalia.p27.lib.bluetooth3.ConnectDevice;
import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * P27/P84 reader controller over a classic Bluetooth serial link (ConnectDevice).
 * An order is STX(0x02) LEN(2, big-endian) CMD DATA ETX(0x03) LRC, LRC being the XOR of LEN..ETX;
 * DATA is TLV (tag, one-byte length, value). The reply body is CMD RC TLV..., RC 0x00 meaning done.
 * Listener calls are posted to the main thread.
 */
@SuppressLint("MissingPermission")
public class CDCSwiperController {
	private static final String TAG = "CDCSwiperController";

	/** order codes */
	private static final byte CMD_DEVICE_INFO = 0x01;
	private static final byte CMD_CARD_NUMBER = 0x02;
	private static final byte CMD_SWIPE = 0x03;
	private static final byte CMD_CANCEL = 0x04;

	/** reply codes */
	private static final int RC_OK = 0x00;
	/**
	 * report maps these to listener calls; exchange also passes RC_TIMEOUT when its own wait runs
	 * out.
	 */
	private static final int RC_TIMEOUT = 0x02;
	private static final int RC_CARD_ERROR = 0x03;
	private static final int RC_CANCEL_KEY = 0x06;
	private static final int RC_NEED_IC = 0x07;

	/** error codes given to onError */
	public static final int DC_ERRORCODE_FAILED = 10001;
	/**
	 * Given when a reply's card number, or for a swipe its card data, is empty or missing.
	 */
	public static final int DC_ERRORCODE_READ_CARDNUMBER = 1002;
	public static final int DC_ERRORCODE_SWIPER_IC = 1006;
	public static final int DC_ERRORCODE_TRANSMITING = 1007;
	public static final int DC_ERRORCODE_OPERATE_CARD = 1008;
	public static final int DC_ERRORCODE_BLUETOOTH_POWER_OFF = 2003;
	public static final int DC_ERRORCODE_CONNECT_FAILED = 2005;
	public static final int DC_ERRORCODE_TIME_OUT = 2006;

	/** keys of the map given to onReturnDeviceInfo */
	public static final String DC_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN";
	public static final String DC_RETURN_MAP_KEY_KSN = "KSN";

	/**
	 * Created by the first getInstance call; the context given then is the one kept, and later
	 * contexts are ignored.
	 */
	private static CDCSwiperController mSwiperController;

	private Context m_ctx;
	private DCSwiperControllerListener m_swiperControllerListener;
	private final ConnectDevice connectDevice = new ConnectDevice();
	/**
	 * Main-looper handler: listener calls posted here run on the main thread, and the scan stop
	 * timer runs here too.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Readers found in the current scan, one per address, cleared at each startScan.
	 */
	private final List<DcBleDevice> list = new ArrayList<DcBleDevice>();
	private String[] nameFilter;
	private boolean scanning = false;
	/**
	 * Set while a connect or order runs; worker threads clear it, hence volatile.
	 */
	private volatile boolean isTransfering = false;
	private volatile ThreadManager running;

	public static synchronized CDCSwiperController getInstance(Context ctx) {
		if (mSwiperController == null) {
			mSwiperController = new CDCSwiperController(ctx);
		}
		return mSwiperController;
	}

	private CDCSwiperController(Context ctx) {
		m_ctx = ctx;
	}

	public void setM_swiperControllerListener(DCSwiperControllerListener listener) {
		m_swiperControllerListener = listener;
	}

	/**
	 * Classic discovery for timeout seconds. deviceNames, when given, keeps only names starting
	 * with one of them. Each find refreshes the listener's list.
	 */
	public void startScan(String[] deviceNames, long timeout) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// No adapter or Bluetooth off: report it and start nothing.
		if (adapter == null || !adapter.isEnabled()) {
			m_swiperControllerListener.onError(DC_ERRORCODE_BLUETOOTH_POWER_OFF);
			return;
		}
		// Ends an earlier scan first, which unregisters its receiver and removes its stop timer,
		// so the receiver is not registered twice.
		stopScan();
		nameFilter = deviceNames;
		list.clear();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		m_ctx.registerReceiver(scanReceiver, filter);
		scanning = true;
		m_swiperControllerListener.onDeviceScanning();
		adapter.startDiscovery();
		// timeout is in seconds: 12 stops the scan after 12000 ms unless discovery finishes
		// earlier.
		mHandler.postDelayed(stopScanTask, timeout * 1000);
	}

	public void stopScan() {
		mHandler.removeCallbacks(stopScanTask);
		if (!scanning) {
			return;
		}
		scanning = false;
		m_ctx.unregisterReceiver(scanReceiver);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.cancelDiscovery();
		}
		if (m_swiperControllerListener != null) {
			m_swiperControllerListener.onDeviceScanStopped();
		}
	}

	private final Runnable stopScanTask = new Runnable() {
		public void run() {
			stopScan();
		}
	};

	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				stopScan();
				return;
			}
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null || device.getName() == null || !nameAllowed(device.getName())) {
				return;
			}
			// Discovery can report a device more than once; repeats of an address already listed
			// are ignored.
			for (DcBleDevice d : list) {
				if (d.getAddress().equals(device.getAddress())) {
					return;
				}
			}
			// A missing RSSI extra gives Short.MIN_VALUE, and the listener gets a copy of the
			// list.
			list.add(new DcBleDevice(device.getName(), device.getAddress(),
					intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)));
			m_swiperControllerListener.onDeviceListRefresh(new ArrayList<DcBleDevice>(list));
		}
	};

	private boolean nameAllowed(String name) {
		// A null or empty filter keeps every name; otherwise any entry must be a case-sensitive
		// prefix of the name.
		if (nameFilter == null || nameFilter.length == 0) {
			return true;
		}
		for (String prefix : nameFilter) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** Connects on a worker thread, bonding for at most timeout seconds. */
	public void connectDevice(final String address, final long timeout) {
		if (isTransfering) {
			m_swiperControllerListener.onError(DC_ERRORCODE_TRANSMITING);
			return;
		}
		stopScan();
		isTransfering = true;
		new Thread(new Runnable() {
			public void run() {
				// ConnectDevice takes milliseconds: a timeout of 15 seconds becomes 15000.
				connectDevice.connectDevice(address, m_ctx, timeout * 1000);
				// Cleared before the result is posted, so the listener can start an order from
				// onDeviceConnected.
				isTransfering = false;
				final boolean connected = connectDevice.isDeviceConnected();
				post(new Runnable() {
					public void run() {
						if (connected) {
							m_swiperControllerListener.onDeviceConnected();
						} else {
							m_swiperControllerListener.onDeviceConnectedFailed();
							m_swiperControllerListener.onError(DC_ERRORCODE_CONNECT_FAILED);
						}
					}
				});
			}
		}).start();
	}

	public void disconnectDevice() {
		// Read before disconnecting so onDeviceDisconnected fires only when a link was up.
		boolean wasConnected = connectDevice.isDeviceConnected();
		connectDevice.disconnectDevice();
		if (wasConnected) {
			post(new Runnable() {
				public void run() {
					m_swiperControllerListener.onDeviceDisconnected();
				}
			});
		}
	}

	public boolean isConnected() {
		return connectDevice.isDeviceConnected();
	}

	/** Stops the order waiting for a reply and tells the reader to abandon it. */
	public void cancleTrans() {
		// Copied to a local because exchange's finally may set running to null between the check
		// and the call.
		ThreadManager t = running;
		if (t != null) {
			t.cancel();
		}
		if (connectDevice.isDeviceConnected()) {
			// With no data the frame is 02 00 01 04 03 06: LEN 1, CMD 04, ETX, and LRC 00^01^04^03
			// = 06.
			connectDevice.sendData_cancleTrans(frame(CMD_CANCEL, new byte[0]), 1);
		}
		// Cleared here so a new order can start without waiting for the cancelled exchange to
		// return.
		isTransfering = false;
	}

	/** Blocks; gives TERMINALSN and KSN to onReturnDeviceInfo. */
	public void getDeviceInfo() {
		if (isTransfering) {
			post(new Runnable() {
				public void run() {
					m_swiperControllerListener.onError(DC_ERRORCODE_TRANSMITING);
				}
			});
			return;
		}
		isTransfering = true;
		// The reply is awaited on this thread for up to 10 seconds; null means exchange already
		// told the listener.
		Map<String, byte[]> res = exchange(CMD_DEVICE_INFO, new byte[0], 10);
		if (res == null) {
			return;
		}
		final Map<String, String> info = new HashMap<String, String>();
		// Tag 01 is read as the terminal serial and 02 as the KSN; a missing tag gives an empty
		// string.
		info.put(DC_RETURN_MAP_KEY_TERMINALSN, text(res.get("01")));
		info.put(DC_RETURN_MAP_KEY_KSN, text(res.get("02")));
		post(new Runnable() {
			public void run() {
				m_swiperControllerListener.onReturnDeviceInfo(info);
			}
		});
	}

	/** Reads only the card number, waiting timeout seconds for a card. */
	public void getCardNumber(final int timeout) {
		runOrder(new Runnable() {
			public void run() {
				// The reader's wait goes as one byte in tag 01; the reply wait is 5 seconds
				// longer, so 30 gives 35 s.
				Map<String, byte[]> res = exchange(CMD_CARD_NUMBER, tlv("01", new byte[]{(byte) timeout}), timeout + 5);
				if (res == null) {
					return;
				}
				final String pan = text(res.get("01"));
				post(new Runnable() {
					public void run() {
						if (pan.length() == 0) {
							m_swiperControllerListener.onError(DC_ERRORCODE_READ_CARDNUMBER);
						} else {
							m_swiperControllerListener.onReturnCardNum(pan);
						}
					}
				});
			}
		});
	}

	/**
	 * Starts a card transaction: the reader waits timeout seconds for a swipe or an inserted IC
	 * card and answers with the card data it built for orderId, transLogNo and amount.
	 * isNotSign is passed to the reader as tag 06.
	 */
	public void startSwiper(final String orderId, final String transLogNo, final String amount, final int type,
			final long timeout, final boolean isNotSign) {
		if (!connectDevice.isDeviceConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
			return;
		}
		runOrder(new Runnable() {
			public void run() {
				post(new Runnable() {
					public void run() {
						m_swiperControllerListener.onWaitingForCardSwipe();
					}
				});
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				// Tags 01 to 03 carry the strings in the default charset; type and timeout are cut
				// to one byte, and tag 06 is 1 or 0.
				byte[][] parts = {tlv("01", orderId.getBytes()), tlv("02", transLogNo.getBytes()),
						tlv("03", amount.getBytes()), tlv("04", new byte[]{(byte) type}),
						tlv("05", new byte[]{(byte) timeout}), tlv("06", new byte[]{(byte) (isNotSign ? 1 : 0)})};
				for (byte[] part : parts) {
					data.write(part, 0, part.length);
				}
				Map<String, byte[]> res = exchange(CMD_SWIPE, data.toByteArray(), timeout + 5);
				if (res == null) {
					return;
				}
				final String cardInfos = DCCharUtils.showResult16Str(res.get("01"));
				final String pan = text(res.get("02"));
				post(new Runnable() {
					public void run() {
						m_swiperControllerListener.onDetectedCard();
						// onDetectedCard fires on any accepted reply, before either the error or
						// the card info.
						if (cardInfos.length() == 0 || pan.length() == 0) {
							m_swiperControllerListener.onError(DC_ERRORCODE_READ_CARDNUMBER);
						} else {
							m_swiperControllerListener.onReturnCardInfo(cardInfos, mask(pan), pan);
						}
					}
				});
			}
		});
	}

	private void runOrder(Runnable order) {
		// The busy flag set here is cleared by exchange's finally, or by cancleTrans.
		if (isTransfering) {
			m_swiperControllerListener.onError(DC_ERRORCODE_TRANSMITING);
			return;
		}
		isTransfering = true;
		new Thread(order).start();
	}

	/**
	 * Sends one order and waits timeout seconds for its reply. Returns the reply's TLVs keyed by
	 * tag ("01", "02", ...), or null after reporting the failure to the listener.
	 */
	private Map<String, byte[]> exchange(byte cmd, final byte[] data, long timeout) {
		final byte[] order = frame(cmd, data);
		ThreadManager t = new ThreadManager();
		running = t;
		byte[] reply = null;
		try {
			// onRun runs the blocking send and read and ends with an exception once timeout ms
			// pass; 35 seconds gives 35000 ms.
			reply = t.onRun(new Run<byte[]>() {
				public byte[] run() {
					return connectDevice.sendData(order, 1);
				}
			}, (int) (timeout * 1000));
		} catch (Exception e) {
			// Any exception cancels the run; a TimeoutException is reported as RC_TIMEOUT, while
			// others leave reply null and are reported as a failure below.
			t.cancel();
			if (e instanceof TimeoutException) {
				report(RC_TIMEOUT);
				return null;
			}
		} finally {
			// Runs on every path, including the returns in the catch, so each exchange ends with
			// the controller free.
			running = null;
			isTransfering = false;
		}
		// A reply is STX LEN(2) CMD RC TLV... ETX LRC.
		if (reply == null || reply.length < 7 || reply[3] != cmd) {
			DCCharUtils.showLogD(TAG, "no reply to " + cmd);
			report(-1);
			return null;
		}
		int rc = reply[4] & 0xFF;
		if (rc != RC_OK) {
			report(rc);
			return null;
		}
		Map<String, byte[]> res = new HashMap<String, byte[]>();
		int i = 5;
		// TLVs run from index 5 up to the ETX at length-2: in 02 00 05 01 00 01 01 41 03 LRC, tag
		// 01 holds 41, then i is 8 and the loop ends.
		while (i + 2 <= reply.length - 2) {
			int len = reply[i + 1] & 0xFF;
			if (i + 2 + len > reply.length - 2) {
				break;
			}
			byte[] v = new byte[len];
			System.arraycopy(reply, i + 2, v, 0, len);
			// Keys are two upper-case hex digits, so tag 0x0A gives "0A"; a repeated tag keeps its
			// last value.
			res.put(String.format("%02X", reply[i] & 0xFF), v);
			i += 2 + len;
		}
		return res;
	}

	private void report(final int rc) {
		post(new Runnable() {
			public void run() {
				switch (rc) {
				case RC_TIMEOUT:
					m_swiperControllerListener.onTimeout();
					m_swiperControllerListener.onError(DC_ERRORCODE_TIME_OUT);
					break;
				case RC_CARD_ERROR:
					m_swiperControllerListener.onError(DC_ERRORCODE_OPERATE_CARD);
					break;
				case RC_CANCEL_KEY:
					m_swiperControllerListener.onPressCancleKey();
					break;
				case RC_NEED_IC:
					m_swiperControllerListener.onNeedInsertICCard();
					m_swiperControllerListener.onError(DC_ERRORCODE_SWIPER_IC);
					break;
				default:
					m_swiperControllerListener.onError(DC_ERRORCODE_FAILED);
				}
			}
		});
	}

	private static byte[] frame(byte cmd, byte[] data) {
		// len counts CMD plus data; STX, two LEN bytes, ETX and LRC add 5, so 3 data bytes give a
		// 9-byte frame.
		int len = 1 + data.length;
		byte[] f = new byte[len + 5];
		f[0] = 0x02;
		f[1] = (byte) (len >> 8);
		f[2] = (byte) len;
		f[3] = cmd;
		System.arraycopy(data, 0, f, 4, data.length);
		f[f.length - 2] = 0x03;
		byte lrc = 0;
		for (int i = 1; i < f.length - 1; i++) {
			lrc ^= f[i];
		}
		f[f.length - 1] = lrc;
		return f;
	}

	private static byte[] tlv(String tag, byte[] value) {
		byte[] t = new byte[value.length + 2];
		// The tag is a hex string, "05" giving 0x05; the length byte is value.length cast to a
		// byte.
		t[0] = (byte) Integer.parseInt(tag, 16);
		t[1] = (byte) value.length;
		System.arraycopy(value, 0, t, 2, value.length);
		return t;
	}

	private static String text(byte[] v) {
		return v == null ? "" : new String(v);
	}

	/** "6222021234567890" gives "622202******7890"; numbers under 11 digits are kept. */
	private static String mask(String pan) {
		// At 11 digits one middle digit is masked: "12345678901" gives "123456*8901".
		if (pan.length() < 11) {
			return pan;
		}
		StringBuilder sb = new StringBuilder(pan.substring(0, 6));
		for (int i = 6; i < pan.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(pan.substring(pan.length() - 4)).toString();
	}

	private void post(Runnable r) {
		mHandler.post(r);
	}
}
