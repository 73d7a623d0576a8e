/*
 * Reads keypad input from the device: one key, a string of keys, or a transaction amount. Each
 * method checks its output buffer, appends its parameters with the timeout as a 4-byte BCD field,
 * and sets the transceiver timeout to 1000 more than the requested one. The request then goes
 * through the inherited sendRecvMessage. The frame respond code is mapped to a result: 0 or a key
 * count on success, -1 for a failed exchange, and -3 and below for failure, timeout, ESC or
 * unknown codes.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

public class ArqKey extends ArqServerFunction {

	/**
	 * Respond codes from the device; getKey does not check KEY_ESCQUIT, so an ESC reply there ends
	 * as the unknown-error result.
	 */
	private static final short KEY_SUCCESS = 0;
	private static final short KEY_FAILED = 0x0201;
	private static final short KEY_TIMEOUT = 0x0202;
	private static final short KEY_ESCQUIT = 0x0203;

	private static final byte CMD_TYPE_KEY = 2;
	private static final byte CMD_GET_KEY = 1;
	private static final byte CMD_GET_KEY_STR = 2;
	private static final byte CMD_GET_TRANS_MONEY = 3;

	public ArqKey(Context context, ArqService arqService) {
		super(context, arqService);
	}

	/**
	 * 获取按键
	 * 
	 * @param keyval
	 *            返回按键内容。1btye按键
	 * @param timeout
	 *            超时时间。毫秒计
	 * @return 0:OK, <0: error
	 */
	public int getKey(byte[] keyval, int timeout) {
		int ret;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		short respond;
		if (null == keyval) {
			Log.e("ArqKey.getKey", "Bad args: keyval == null");
			return -2;
		}

		// Adds a 1000 ms margin over the device wait, e.g. a timeout of 5000 gives 6000.
		transceiver.setArqTimeOut(1000 + timeout);
		transceiver.appendParameterDec2Bcd(timeout, 4);

		ret = sendRecvMessage(CMD_TYPE_KEY, CMD_GET_KEY, transceiver);
		if (0 > ret) {
			Log.e("ArqKey.getKey", "IO Error!");
			return -1;
		}

		respond = transceiver.getFrameRespond();
		// A success reply whose copy does not yield exactly 1 byte falls through to -5.
		if (KEY_SUCCESS == respond) {
			ret = transceiver.getFrameData(keyval, 0, 1);
			if (1 == ret) {
				return 0;
			}
		} else if (KEY_FAILED == respond) {
			Log.i("ArqKey.getKey", "get key failed.");
			return -3;
		} else if (KEY_TIMEOUT == respond) {
			Log.i("ArqKey.getKey", "TimeOut: No Key Pressed.");
			return -4;
		}

		Log.e("ArqKey.getKey", "unknown error: respond = "
				+ (int) respond + "; ret = " + ret);
		return -5;
	}

	/**
	 * 获取按键字符串
	 * 
	 * @param charTab1
	 *            要显示的第1个ASCII字符
	 * @param charTab2
	 *            要显示的第2个ASCII字符
	 * @param charTab3
	 *            要显示的第3个ASCII字符
	 * @param charTab4
	 *            要显示的第4个ASCII字符
	 * @param charTab5
	 *            要显示的第5个ASCII字符
	 * @param LimitLen
	 *            最大输入按键长度
	 * @param timeout
	 *            超时时间。精度为毫秒
	 * @param keystr
	 *            返回按键内容。1byte 表示 1button,从下标1开始存放。
	 *            若最大输入长度为n，则该数组长度配置为 n+1.
	 * @return >=0: 输入的按键个数; <0: 错误
	 */
	public int getAsciiStr(int charTab1, int charTab2, int charTab3,
			int charTab4, int charTab5, int LimitLen, int timeout, byte[] keystr) {
		int ret;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		// Receives the single count byte that leads the reply data.
		byte[] buf = new byte[1]; // byte

		if (null == keystr) {
			Log.e("ArqKey.getAsciiStr", "Bad args: keystr == null");
			return -2;
		}

		transceiver.setArqTimeOut(1000 + timeout);
		// Each display character and LimitLen are cut to one byte, so only values 0 to 255 keep
		// their meaning.
		transceiver.appendParameter((byte) charTab1);
		transceiver.appendParameter((byte) charTab2);
		transceiver.appendParameter((byte) charTab3);
		transceiver.appendParameter((byte) charTab4);
		transceiver.appendParameter((byte) charTab5);
		transceiver.appendParameter((byte) LimitLen);
		transceiver.appendParameterDec2Bcd(timeout, 4);

		ret = sendRecvMessage(CMD_TYPE_KEY, CMD_GET_KEY_STR, transceiver);
		if (0 > ret) {
			Log.e("ArqKey.getAsciiStr", "IO Error!");
			return -1;
		}

		short respond;
		respond = transceiver.getFrameRespond();
		if (KEY_SUCCESS == respond) {
			ret = transceiver.getFrameData(buf, 0, 1);
			if (1 == ret) {
				int len = buf[0];
				// The mask keeps counts from 128 to 255 positive instead of sign-extended.
				len &= 0xff; // byte -> int
				// Keys are written from keystr index 1 and index 0 is left alone, so keystr needs
				// count plus one bytes; e.g. 3 keys fill indexes 1 to 3 and the method returns 3.
				ret = transceiver.getFrameData(keystr, 1, len);
				if (len == ret) {
					return len;
				}
			}
		} else if (KEY_FAILED == respond) {
			Log.i("ArqKey.getAsciiStr", "get key failed.");
			return -3;
		} else if (KEY_TIMEOUT == respond) {
			Log.i("ArqKey.getAsciiStr", "TimeOut: No Key Pressed.");
			return -4;
		} else if (KEY_ESCQUIT == respond) {
			Log.i("ArqKey.getAsciiStr", "user press ESC to quit.");
			return -5;
		}

		Log.e("ArqKey.getAsciiStr", "unknown error: respond = "
				+ (int) respond + "; ret = " + ret);
		return -6;
	}

	/**
	 * 获取交易金额
	 * 
	 * @param amtBeginPosition
	 *            输入框初始位置，0表示最右端第一位
	 * @param decimalBeginPosition
	 *            小数点位置，0表示不显示小数点
	 * @param timeout
	 *            超时时间。精度为毫秒
	 * @param total
	 *            返回6Bytes BCD码
	 * @return 0: 成功; <0: 错误
	 */
	public int getTransAmount(int amtBeginPosition, int decimalBeginPosition,
			int timeout, byte[] total) {
		int ret;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		// The reply is a 6-byte BCD amount, so a shorter array is rejected with -2 before any I/O.
		if (null == total || total.length < 6) {
			if (null == total) {
				Log.e("ArqKey.getTransMoney", "Bad args: buf == null");
			} else {
				Log.e("ArqKey.getTransMoney",
						"Bad args: buf.length = " + total.length
								+ " < 6");
			}
			return -2;
		}

		transceiver.setArqTimeOut(1000 + timeout);
		// Both positions are cut to one byte each before sending.
		transceiver.appendParameter((byte) amtBeginPosition);
		transceiver.appendParameter((byte) decimalBeginPosition);
		transceiver.appendParameterDec2Bcd(timeout, 4);

		ret = sendRecvMessage(CMD_TYPE_KEY, CMD_GET_TRANS_MONEY, transceiver);
		if (0 > ret) {
			Log.e("ArqKey.getTransMoney", "IO Error!");
			return -1;
		}

		short respond;
		respond = transceiver.getFrameRespond();
		if (KEY_SUCCESS == respond) {
			int len = transceiver.getFrameDataLen();
			// Only a reply of exactly 6 bytes is copied into total from index 0.
			if (len == 6) {
				ret = transceiver.getFrameData(total, 0, len);
				if (len == ret) {
					return 0;
				}
			} else {
				Log.e("ArqKey.getTransMoney", "Frame data length != 6");
			}
		}

		// A success reply with the wrong data length matches none of these codes and ends at -6.
		if (KEY_FAILED == respond) {
			Log.i("ArqKey.getTransMoney", "get key failed.");
			return -3;
		} else if (KEY_TIMEOUT == respond) {
			Log.i("ArqKey.getTransMoney", "TimeOut: No Key Pressed.");
			return -4;
		} else if (KEY_ESCQUIT == respond) {
			Log.i("ArqKey.getTransMoney", "user press ESC to quit.");
			return -5;
		}

		Log.e("ArqKey.getTransMoney", "unknown error: respond = "
				+ (int) respond + "; ret = " + ret);
		return -6;
	}
}
