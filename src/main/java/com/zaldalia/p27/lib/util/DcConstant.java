package com.zaldalia.p27.lib.util;

public class DcConstant {
	/** LogWriter writes its file only when this is set */
	public static boolean isWriterLog = false;
	/** DCCharUtils prints to logcat only when this is set */
	public static boolean isShowLog = false;
}
