package cn.com.selledex.utils;

import android.util.Log;

import cn.com.selledex.base.GlobalVariable;

/**
 * Prints only while GlobalVariable.isprint is set.
 */
public class LogUtil {
    private static final String TAG = "SelleDexSDK";

    public static void printInfo(String msg) {
        if (GlobalVariable.isprint) {
            Log.i(TAG, "" + msg);
        }
    }

    public static void printError(String msg) {
        if (GlobalVariable.isprint) {
            Log.e(TAG, "" + msg);
        }
    }
}
