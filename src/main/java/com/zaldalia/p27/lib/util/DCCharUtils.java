package com.zaldalia.p27.lib.util;

import android.util.Log;

public class DCCharUtils {

	public static void showLog(String tag, String msg) {
		if (DcConstant.isShowLog) {
			Log.i(tag, msg);
		}
	}

	public static void showLogD(String tag, String msg) {
		if (DcConstant.isShowLog) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Upper-case hex, two digits a byte: {0x0A, 0x1F} gives "0A1F"; null gives "".
	 */
	public static String showResult16Str(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
