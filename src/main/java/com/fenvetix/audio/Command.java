package com.fenvetix.audio;

/**
 * Commands sent to the reader, with the first byte of their frame. The three KSN commands ask the
 * same thing; ENABLE_SWIPE_WITH_PIN is sent as ENABLE_SWIPE, then PIN_ENTRY.
 */
enum Command {
    GET_FIRMWARE_VERSION(0x00),
    GET_BATTERY_VOLTAGE(0x09),
    GET_KSN(0x02),
    GET_KSN_BLOCKED(0x02),
    GET_KSN_BY_COMMAND(0x02),
    ENABLE_SWIPE(0xF1),
    ENABLE_SWIPE_WITH_WK(0xF1),
    ENABLE_SWIPE_WITH_PIN(0xF1),
    PIN_ENTRY(0x98);

    final int code;

    Command(int code) {
        this.code = code;
    }
}
