package com.zaldalia.p27.lib.bluetooth3;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;

import com.zaldalia.p27.lib.util.DCCharUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial (SPP) link to one reader over a classic Bluetooth RFCOMM socket. A reply frame is
 * STX(0x02) LEN(2, big-endian) BODY(LEN) ETX(0x03) LRC, where LRC is the XOR of LEN..ETX.
 */
@SuppressLint("MissingPermission")
public class BlueCom {
	private static final String TAG = "BlueCom";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private String address;
	private posReceived received;
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private InputStream in;
	private OutputStream out;
	private volatile int state = STATE_NONE;
	private volatile boolean stopFlg = false;

	public BlueCom() {
	}

	/** @param address the reader's Bluetooth address */
	public BlueCom(String address, Context context) {
		this.address = address;
	}

	/** @param received also takes every frame ReceiveData_StopFlg returns */
	public BlueCom(String address, posReceived received) {
		this.address = address;
		this.received = received;
	}

	/**
	 * Bonds first when the device is not bonded yet, waiting at most delayTimeBond ms, then opens
	 * the socket. Returns whether the link is up.
	 */
	public boolean createConn(long delayTimeBond) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		state = STATE_CONNECTING;
		try {
			adapter.cancelDiscovery();
			device = adapter.getRemoteDevice(address);
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				device.createBond();
				long end = SystemClock.elapsedRealtime() + delayTimeBond;
				while (device.getBondState() != BluetoothDevice.BOND_BONDED && SystemClock.elapsedRealtime() < end) {
					SystemClock.sleep(100);
				}
			}
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			in = socket.getInputStream();
			out = socket.getOutputStream();
			stopFlg = false;
			state = STATE_CONNECTED;
			return true;
		} catch (Exception e) {
			DCCharUtils.showLogD(TAG, "createConn::" + e);
			closeConn();
			return false;
		}
	}

	public boolean isConnect() {
		return state == STATE_CONNECTED;
	}

	public int getState() {
		return state;
	}

	/**
	 * Writes one packet; hangshu is the line count of the order, which the link does not need.
	 * Returns the number of bytes written, or -1 when the write fails.
	 */
	public int SendData(byte[] data, int hangshu) {
		if (!isConnect()) {
			return -1;
		}
		try {
			out.write(data);
			out.flush();
			return data.length;
		} catch (IOException e) {
			DCCharUtils.showLogD(TAG, "SendData::" + e);
			closeConn();
			return -1;
		}
	}

	/**
	 * Reads until one whole frame with a good LRC has arrived. Returns null when the stop flag is
	 * set, the thread is interrupted, the link breaks or the LRC is wrong.
	 */
	public byte[] ReceiveData_StopFlg() {
		stopFlg = false;
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int need = -1;
		try {
			while (!stopFlg && !Thread.currentThread().isInterrupted() && isConnect()) {
				if (in.available() <= 0) {
					SystemClock.sleep(10);
					continue;
				}
				int b = in.read();
				if (b < 0) {
					break;
				}
				// Bytes before STX are noise.
				if (frame.size() == 0 && b != 0x02) {
					continue;
				}
				frame.write(b);
				if (frame.size() == 3) {
					byte[] head = frame.toByteArray();
					need = 3 + (((head[1] & 0xFF) << 8) | (head[2] & 0xFF)) + 2;
				}
				if (need > 0 && frame.size() == need) {
					byte[] all = frame.toByteArray();
					byte[] checked = new byte[all.length - 2];
					System.arraycopy(all, 1, checked, 0, checked.length);
					if (all[all.length - 2] != 0x03 || ConnectDevice.LRC(checked) != all[all.length - 1]) {
						DCCharUtils.showLogD(TAG, "bad frame::" + DCCharUtils.showResult16Str(all));
						return null;
					}
					if (received != null) {
						received.onReceived(all);
					}
					return all;
				}
			}
		} catch (IOException e) {
			DCCharUtils.showLogD(TAG, "ReceiveData::" + e);
			closeConn();
		}
		return null;
	}

	public void killReceiveData_StopFlg() {
		stopFlg = true;
	}

	public void closeConn() {
		state = STATE_NONE;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			DCCharUtils.showLogD(TAG, "closeConn::" + e);
		}
		socket = null;
		in = null;
		out = null;
	}

	public String getBlueAddress() {
		return address;
	}

	public String getBlueName() {
		return device == null ? null : device.getName();
	}

	/** A connected socket gives no signal strength; 0 stands for unknown. */
	public int getBlueRssi() {
		return 0;
	}
}
