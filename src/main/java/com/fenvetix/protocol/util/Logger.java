package com.fenvetix.protocol.util;

import android.util.Log;

/**
 * Protocol trace, written to the debug log.
 */
public class Logger {
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
