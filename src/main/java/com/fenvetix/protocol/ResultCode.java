package com.fenvetix.protocol;

/**
 * Outcome of the last frame parsed.
 */
public enum ResultCode {
    ERROR_SUCCESS,
    ERROR_CHECK,
    ERROR_CMD,
    ERROR_DATA,
    ERROR_UNKNOW
}
