/*
 * Lists the reply codes the decoder accepts. Each has a first-char code and a fixed frame length
 * used for matching, and maxSize gives the largest length, which caps demodulation.
 */
package com.fenvetix.audio;

enum ReplyFrame {
    COMMAND_GET_FIRMWARE(0, 7),
    COMMAND_GET_BATTERY_VOLTAGE(9, 5),
    /**
     * A size of 0 works as a placeholder because KSN frames take their length from their own
     * second char.
     */
    COMMAND_GET_KSN(2, 0),
    COMMAND_ENABLE_SWIPE(241, 5),
    COMMAND_GET_PIN(152, 4),
    COMMAND_GET_EPB(153, 21),
    FORMAT_ID_34(52, 174),
    FORMAT_ID_36(54, 168),
    FORMAT_ID_38(56, 168),
    FORMAT_ID_39(57, 188),
    FORMAT_ID_40(64, 179),
    FORMAT_ID_41(65, 193),
    FORMAT_ID_42(66, 173),
    FORMAT_ID_43(67, 109),
    FORMAT_ID_44(68, 99);
    
    private final int code;
    private final int size;

    private ReplyFrame(int code, int size) {
        this.code = code;
        this.size = size;
    }

    /**
     * Linear scan for the largest size. With these entries it is 193, from FORMAT_ID_41.
     */
    static int maxSize() {
        int size = 0;
        for (ReplyFrame command : values()) {
            if (size < command.size) {
                size = command.size;
            }
        }
        return size;
    }

    final int getCode() {
        return this.code;
    }

    final int getSize() {
        return this.size;
    }
}
