package com.fenvetix.cashier.util;

import android.util.Log;

/**
 * Writes an exception that was caught and dropped to the error log.
 */
public class ExceptionLogger {
    public void log(Exception e) {
        Log.e("FenvetixCashier", "caught", e);
    }
}
