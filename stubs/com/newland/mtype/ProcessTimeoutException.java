// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype;

public class ProcessTimeoutException extends RuntimeException {
    public ProcessTimeoutException(String message) {
        super(message);
    }
}
