/*
 * Turns raw audio samples from a card reader into a reply frame, then pulls fields out of that
 * frame by its first char. decode demodulates with up to three parameter values, chosen in a
 * per-manufacturer order, and returns the first candidate whose first char matches a ReplyFrame
 * code, whose length is long enough and whose checksum holds. Otherwise it returns a one-char
 * status frame. toDecodeResult turns such a status frame into a DecodeResult. The getters read
 * fixed offsets that depend on the frame's format, and each returns "", 0 or -1.0 when the frame
 * is of another kind or too short.
 */
package com.fenvetix.audio;

import android.os.Build;

final class FrameDecoder {
    /**
     * Shared zero-length result, returned for null samples and for any exception during decoding.
     */
    private static final char[] EMPTY = new char[0];
    /**
     * Parameter values passed to Demodulator.demodulate, tried in array order. The static block
     * fills them and decode picks one array by Build.MANUFACTURER.
     */
    private static final int[] DEFAULT_ORDERS;
    private static final int[] MOTOROLA_ORDERS;
    private static final int[] SAMSUNG_ORDERS;

    /**
     * Returns the frame length the command requires, or -1 when that length cannot be known yet.
     * For a KSN frame with data[1] = 10 the result is 13, which is the code char, the length char,
     * ten payload chars and the checksum char.
     */
    private static int expectedLength(ReplyFrame command, char[] data) {
        if (command.getCode() != ReplyFrame.COMMAND_GET_KSN.getCode()) {
            return command.getSize();
        }
        // KSN frames carry their own length in the second byte
        if (data.length > 2) {
            return data[1] + 3;
        }
        // With two chars or fewer there is no length char to read, and decode treats -1 as no
        // match for this command.
        return -1;
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // Adding 256 forces three hex digits, and dropping the first one keeps a leading zero.
            // For example 0x0A becomes 266, then "10a", then "0a".
            stringBuilder.append(Integer.toString((b & 255) + 256, 16).substring(1));
        }
        return stringBuilder.toString();
    }

    /**
     * Each char is narrowed to its low byte before hex encoding, so the result has 2 * length hex
     * chars, or is "" when the range runs past the end.
     */
    private static String rangeToHex(char[] data, int offset, int length) {
        if (offset + length > data.length) {
            return "";
        }
        byte[] buffer = new byte[length];
        for (int i = offset; i < offset + length; i++) {
            buffer[i - offset] = (byte) data[i];
        }
        return toHex(buffer);
    }

    static boolean isEnableSwipe(char[] data) {
        return data[0] == ReplyFrame.COMMAND_ENABLE_SWIPE.getCode();
    }

    private static char[] statusFrame(int result) {
        return new char[]{(char) result};
    }

    /**
     * Each candidate is checked against every ReplyFrame in declaration order, and the first full
     * match is returned unchanged. Candidates that match no command may still end the loop as an
     * 0xF0 or 0xFF status. An empty candidate moves on to the next order.
     */
    static char[] decode(short[] rawSamples) {
        if (rawSamples == null) {
            return EMPTY;
        }
        int volumeFactor;
        // Motorola devices use MOTOROLA_ORDERS and Samsung devices use SAMSUNG_ORDERS. The
        // Motorola test comes first, so it wins if both were true.
        if (Build.MANUFACTURER.equalsIgnoreCase("motorola") || Build.MANUFACTURER.equalsIgnoreCase("moto")) {
            volumeFactor = 1;
        } else {
            volumeFactor = 0;
        }
        boolean isSamsung;
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            isSamsung = true;
        } else {
            isSamsung = false;
        }
        int maxSize = ReplyFrame.maxSize();
        int[] orders = DEFAULT_ORDERS;
        if (volumeFactor != 0) {
            orders = MOTOROLA_ORDERS;
        } else if (isSamsung) {
            orders = SAMSUNG_ORDERS;
        }
        // Kept across all orders and commands, so one checksum failure anywhere turns the final
        // fallback into 0xFE instead of 0xFD.
        boolean hasUnknown = false;
        try {
            for (int i : orders) {
                char[] decodedData = Demodulator.demodulate(rawSamples, rawSamples.length, i, maxSize);
                if (decodedData.length > 0) {
                    for (ReplyFrame command : ReplyFrame.values()) {
                        int expectedLength = expectedLength(command, decodedData);
                        boolean originCheckPassed;
                        // A command is a candidate only if its code equals the first char and the
                        // data holds at least the expected length. Extra trailing chars are
                        // allowed.
                        if (expectedLength < 0 || decodedData[0] != command.getCode() || decodedData.length < expectedLength) {
                            originCheckPassed = false;
                        } else {
                            originCheckPassed = true;
                        }
                        if (originCheckPassed) {
                            originCheckPassed = false;
                            expectedLength = expectedLength(command, decodedData);
                            // The last byte of a frame is its checksum
                            if (expectedLength >= 0 && expectedLength <= decodedData.length && Checksum.calculate(decodedData, expectedLength - 1) == decodedData[expectedLength - 1]) {
                                originCheckPassed = true;
                            }
                            if (originCheckPassed) {
                                return decodedData;
                            }
                            // Checking goes on with the remaining commands and orders after a
                            // checksum failure, so a later candidate can still succeed.
                            hasUnknown = true;
                        }
                    }
                    // These status checks run only after no command passed. A 0xFF frame counts as
                    // a swipe failure only when it is at most five chars long.
                    if (isF0Status(decodedData)) {
                        return statusFrame(240);
                    }
                    if (isSwipeFail(decodedData) && decodedData.length <= 5) {
                        return statusFrame(255);
                    }
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            // Any exception here ends decoding, including out-of-range indexing inside the loop,
            // and the caller sees an empty array rather than a status frame.
            return EMPTY;
        }
        // 0xFE: a frame matched a command but failed its checksum, 0xFD: nothing matched
        if (hasUnknown) {
            return statusFrame(254);
        }
        return statusFrame(253);
    }

    static boolean isGetPin(char[] data) {
        return data[0] == ReplyFrame.COMMAND_GET_PIN.getCode();
    }

    static boolean isGetEpb(char[] data) {
        return data[0] == ReplyFrame.COMMAND_GET_EPB.getCode();
    }

    static boolean isF0Status(char[] data) {
        return data[0] == '\u00f0';
    }

    /**
     * Maps the status frames made by decode. 0xFF gives swipe fail, 0xFE gives CRC error and 0xFD
     * gives comm error. Null, empty input and anything else, including 0xF0, give unknown error.
     */
    static DecodeResult toDecodeResult(char[] data) {
        if (data == null || data.length == 0) {
            return DecodeResult.DECODE_UNKNOWN_ERROR;
        }
        if (isSwipeFail(data)) {
            return DecodeResult.DECODE_SWIPE_FAIL;
        }
        if (data[0] == '\u00fe') {
            return DecodeResult.DECODE_CRC_ERROR;
        }
        if (data[0] == '\u00fd') {
            return DecodeResult.DECODE_COMM_ERROR;
        }
        return DecodeResult.DECODE_UNKNOWN_ERROR;
    }

    /**
     * Two lowercase hex digits for the low byte of the first char, built with the same +256
     * padding as toHex.
     */
    static String getCommandHex(char[] data) {
        return new String(Integer.toString((data[0] & 255) + 256, 16).substring(1));
    }

    static int getThirdByte(char[] data) {
        return data[2];
    }

    /**
     * The first element is data[5] as two hex digits, and the next three are data[2], data[3] and
     * data[4] in decimal.
     */
    static String[] getFirmwareVersion(char[] data) {
        if (5 > data.length) {
            return new String[0];
        }
        return new String[]{Integer.toString((data[5] & 255) + 256, 16).substring(1), Integer.toString(data[2]), Integer.toString(data[3]), Integer.toString(data[4])};
    }

    static double getBatteryVoltage(char[] data) {
        if (4 > data.length) {
            return -1.0d;
        }
        // Big-endian 16-bit value in millivolts. For example data[2] = 0x0F and data[3] = 0xA0
        // give 4000, which returns 4.0.
        return ((double) ((((data[2] & 255) << 8) | (data[3] & 255)) & 65535)) / 1000.0d;
    }

    static String getThirdByteHex(char[] data) {
        return Integer.toString((data[2] & 255) + 256, 16).substring(1);
    }

    /**
     * In an EPB frame, chars 2 to 11 are returned as 20 hex chars here, and getEpb returns chars
     * 12 to 19 as 16 hex chars.
     */
    static String getEpbKsn(char[] data) {
        if (data[0] == ReplyFrame.COMMAND_GET_EPB.getCode()) {
            return rangeToHex(data, 2, 10);
        }
        return "";
    }

    static String getEpb(char[] data) {
        if (data[0] == ReplyFrame.COMMAND_GET_EPB.getCode()) {
            return rangeToHex(data, 12, 8);
        }
        return "";
    }

    /**
     * Each frame format has its own KSN offset and byte count. Only KSN replies read the count
     * from data[1], and there a stated count of 16 is cut to 8 bytes.
     */
    static String getKsn(char[] data) {
        int offset = 0;
        int length = 0;
        if (data[0] == ReplyFrame.COMMAND_GET_KSN.getCode()) {
            offset = 2;
            length = data[1];
            if (length == 16) {
                length = 8;
            }
        } else if (data[0] == ReplyFrame.FORMAT_ID_34.getCode()) {
            offset = 9;
            length = 10;
        } else if (data[0] == ReplyFrame.FORMAT_ID_36.getCode() || data[0] == ReplyFrame.FORMAT_ID_38.getCode()) {
            offset = 35;
            length = 10;
        } else if (data[0] == ReplyFrame.FORMAT_ID_39.getCode()) {
            offset = 17;
            length = 8;
        } else if (data[0] == ReplyFrame.FORMAT_ID_40.getCode() || data[0] == ReplyFrame.FORMAT_ID_44.getCode()) {
            offset = 14;
            length = 10;
        } else if (data[0] == ReplyFrame.FORMAT_ID_41.getCode()) {
            offset = 22;
            length = 8;
        } else if (data[0] == ReplyFrame.FORMAT_ID_42.getCode()) {
            offset = 40;
            length = 10;
        } else if (data[0] == ReplyFrame.FORMAT_ID_43.getCode()) {
            offset = 14;
            length = 12;
        } else {
            return "";
        }
        return rangeToHex(data, offset, length);
    }

    /**
     * The offset and byte size depend on the format. Formats 39, 41 and 43 derive the size from
     * the two count chars, and size defaults to 120 bytes for 36, 38 and 42. The result is hex
     * except for format 40, and format 44 cuts its hex to a count-based length.
     */
    static String getEncryptedTrack(char[] data) {
        int offset = 0;
        int size = 120;
        if (data[0] == ReplyFrame.FORMAT_ID_34.getCode()) {
            offset = 21;
            size = 152;
        } else if (data[0] == ReplyFrame.FORMAT_ID_36.getCode() || data[0] == ReplyFrame.FORMAT_ID_38.getCode()) {
            offset = 47;
        } else if (data[0] == ReplyFrame.FORMAT_ID_39.getCode()) {
            offset = 35;
            int firstCount = getFirstCount(data);
            int secondCount = getSecondCount(data);
            // A count of 255 means that count is absent. If both are absent there is no track
            // data, and if only one is, it counts as zero.
            if (firstCount != 255 || secondCount != 255) {
                if (firstCount == 255) {
                    firstCount = 0;
                }
                if (secondCount == 255) {
                    secondCount = 0;
                }
                // Each count is halved rounding up, then 4 is added and the total is rounded up to
                // a multiple of 8. Counts 37 and 104 give 19 + 52 = 71, then 75, then 80 bytes.
                size = ((firstCount + 1) / 2) + ((secondCount + 1) / 2);
                size = (((size + 4) + 7) / 8) << 3;
            } else {
                return "";
            }
        } else if (data[0] == ReplyFrame.FORMAT_ID_40.getCode()) {
            offset = 26;
            size = 152;
        } else if (data[0] == ReplyFrame.FORMAT_ID_41.getCode()) {
            offset = 40;
            int firstCount = getFirstCount(data);
            int secondCount = getSecondCount(data);
            if (firstCount != 255 || secondCount != 255) {
                if (firstCount == 255) {
                    firstCount = 0;
                }
                if (secondCount == 255) {
                    secondCount = 0;
                }
                size = ((firstCount + 1) / 2) + ((secondCount + 1) / 2);
                size = (((size + 4) + 7) / 8) << 3;
            } else {
                return "";
            }
        } else if (data[0] == ReplyFrame.FORMAT_ID_42.getCode()) {
            offset = 52;
        } else if (data[0] == ReplyFrame.FORMAT_ID_43.getCode()) {
            offset = 28;
            int firstCount = getFirstCount(data);
            int secondCount = getSecondCount(data);
            if (firstCount != 255 || secondCount != 255) {
                if (firstCount == 255) {
                    firstCount = 0;
                }
                if (secondCount == 255) {
                    secondCount = 0;
                }
                // The sum is halved once here, with no extra 4. Counts 37 and 104 give 71 bytes,
                // rounded up to 72.
                int byteCount = (firstCount + secondCount + 1) / 2;
                size = (byteCount + 7) / 8;
                size = size << 3;
            } else {
                return "";
            }
        } else if (data[0] == ReplyFrame.FORMAT_ID_44.getCode()) {
            offset = 26;
            size = 72;
        } else {
            return "";
        }
        // Checked after every size is final, so a short frame gives "" rather than an index error.
        if (size + offset > data.length) {
            return "";
        }
        String str;
        int i;
        if (data[0] != ReplyFrame.FORMAT_ID_40.getCode()) {
            byte[] buffer;
            // 72 bytes become 144 hex chars, and only firstCount + secondCount of them are kept.
            // An absent count (255) adds zero.
            if (data[0] == ReplyFrame.FORMAT_ID_44.getCode()) {
                buffer = new byte[size];
                for (i = offset; i < offset + size; i++) {
                    buffer[i - offset] = (byte) data[i];
                }
                str = toHex(buffer);
                int firstCount = getFirstCount(data);
                int secondCount = getSecondCount(data);
                if (firstCount == 255) {
                    firstCount = 0;
                }
                if (secondCount == 255) {
                    secondCount = 0;
                }
                return str.substring(0, firstCount + secondCount);
            }
            buffer = new byte[size];
            for (i = offset; i < offset + size; i++) {
                buffer[i - offset] = (byte) data[i];
            }
            str = toHex(buffer);
        } else {
            // Format 40 copies the chars as they are, with no hex encoding.
            str = new String();
            for (i = 0; i < size; i++) {
                str = str + data[offset + i];
            }
        }
        return str;
    }

    /**
     * Only formats 36, 38 and 42 carry this char. Other formats and frames too short to reach it
     * give 0.
     */
    static int getLengthByte(char[] rawData) {
        int lengthByteIndex = 0;
        if (rawData[0] == ReplyFrame.FORMAT_ID_36.getCode() || rawData[0] == ReplyFrame.FORMAT_ID_38.getCode()) {
            lengthByteIndex = 45;
        } else if (rawData[0] == ReplyFrame.FORMAT_ID_42.getCode()) {
            lengthByteIndex = 50;
        } else {
            return 0;
        }
        if (lengthByteIndex + 1 > rawData.length) {
            return 0;
        }
        return rawData[lengthByteIndex];
    }

    /**
     * Returns the char at the format's first-count position. An unknown format or a frame that
     * ends before that position gives 0.
     */
    static int getFirstCount(char[] data) {
        int offset = 0;
        if (data[0] == ReplyFrame.FORMAT_ID_36.getCode() || data[0] == ReplyFrame.FORMAT_ID_38.getCode()) {
            offset = 46;
        } else if (data[0] == ReplyFrame.FORMAT_ID_34.getCode()) {
            offset = 19;
        } else if (data[0] == ReplyFrame.FORMAT_ID_39.getCode()) {
            offset = 33;
        } else if (data[0] == ReplyFrame.FORMAT_ID_40.getCode() || data[0] == ReplyFrame.FORMAT_ID_44.getCode()) {
            offset = 24;
        } else if (data[0] == ReplyFrame.FORMAT_ID_41.getCode()) {
            offset = 38;
        } else if (data[0] == ReplyFrame.FORMAT_ID_42.getCode()) {
            offset = 51;
        } else if (data[0] == ReplyFrame.FORMAT_ID_43.getCode()) {
            offset = 26;
        } else {
            return 0;
        }
        if (offset + 1 > data.length) {
            return 0;
        }
        return data[offset];
    }

    /**
     * Formats 36, 38 and 42 have no second-count position here, so they get 0 just like unknown
     * formats.
     */
    static int getSecondCount(char[] data) {
        int offset = 0;
        if (data[0] == ReplyFrame.FORMAT_ID_34.getCode()) {
            offset = 20;
        } else if (data[0] == ReplyFrame.FORMAT_ID_39.getCode()) {
            offset = 34;
        } else if (data[0] == ReplyFrame.FORMAT_ID_40.getCode() || data[0] == ReplyFrame.FORMAT_ID_44.getCode()) {
            offset = 25;
        } else if (data[0] == ReplyFrame.FORMAT_ID_41.getCode()) {
            offset = 39;
        } else if (data[0] == ReplyFrame.FORMAT_ID_43.getCode()) {
            offset = 27;
        } else {
            return 0;
        }
        if (offset + 1 > data.length) {
            return 0;
        }
        return data[offset];
    }

    /**
     * Only formats 39 and 41 have this block. It is 8 bytes returned as 16 hex chars.
     */
    static String getEightByteBlock(char[] data) {
        int offset = 0;
        if (data[0] == ReplyFrame.FORMAT_ID_39.getCode()) {
            offset = 9;
        } else if (data[0] == ReplyFrame.FORMAT_ID_41.getCode()) {
            offset = 14;
        } else {
            return "";
        }
        return rangeToHex(data, offset, 8);
    }

    /**
     * Format 43 only: chars 100 to 107 as hex, or "" if the frame is shorter.
     */
    static String getFormat43Block(char[] data) {
        if (data[0] == ReplyFrame.FORMAT_ID_43.getCode()) {
            return rangeToHex(data, 100, 8);
        }
        return "";
    }

    /**
     * Formats 34, 36, 38 and 39 yield a masked number built from chars 2 to 6. Formats 40 to 43
     * yield every digit of the data[1] length. Any other format, 44 included, returns "".
     */
    static String getMaskedPan(char[] data) {
        int i;
        int pan_length;
        if (data[0] == ReplyFrame.FORMAT_ID_34.getCode() || data[0] == ReplyFrame.FORMAT_ID_36.getCode() || data[0] == ReplyFrame.FORMAT_ID_38.getCode() || data[0] == ReplyFrame.FORMAT_ID_39.getCode()) {
            if (5 > data.length || 7 > data.length) {
                return "";
            }
            String str = new String();
            pan_length = data[1];
            // First six and last four digits, the middle masked with 'X'
            for (i = 0; i < 3; i++) {
                // Each byte holds two digits, high nibble first, and adding 48 turns a 0 to 9
                // nibble into '0' to '9'.
                str = (str + ((char) (((data[i + 2] & 240) >> 4) + 48))) + ((char) ((data[i + 2] & 15) + 48));
            }
            // For a length of 16 this adds 16 - 6 - 4 = 6 'X' chars, giving 6 digits, 6 X and 4
            // digits.
            for (i = 0; i < pan_length - 6 - 4; i++) {
                str = str + 'X';
            }
            for (i = 0; i < 2; i++) {
                str = (str + ((char) (((data[i + 5] & 240) >> 4) + 48))) + ((char) ((data[i + 5] & 15) + 48));
            }
            return str;
        } else if (data[0] != ReplyFrame.FORMAT_ID_40.getCode() && data[0] != ReplyFrame.FORMAT_ID_41.getCode() && data[0] != ReplyFrame.FORMAT_ID_42.getCode() && data[0] != ReplyFrame.FORMAT_ID_43.getCode() && data[0] != ReplyFrame.FORMAT_ID_44.getCode()) {
            return "";
        } else {
            if (data[0] != ReplyFrame.FORMAT_ID_40.getCode() && data[0] != ReplyFrame.FORMAT_ID_41.getCode() && data[0] != ReplyFrame.FORMAT_ID_42.getCode() && data[0] != ReplyFrame.FORMAT_ID_43.getCode()) {
                return "";
            }
            if (2 > data.length) {
                return "";
            }
            pan_length = data[1];
            // A length of n digits needs (n + 1) / 2 bytes after the two header chars, so 15
            // digits need 8 bytes and at least 10 chars.
            if (((pan_length + 1) / 2) + 2 > data.length) {
                return "";
            }
            String str = new String();
            for (i = 0; i < pan_length; i++) {
                if (i % 2 == 0) {
                    str = str + ((char) (((data[(i / 2) + 2] & 240) >> 4) + 48));
                } else {
                    str = str + ((char) ((data[(i / 2) + 2] & 15) + 48));
                }
            }
            return str;
        }
    }

    /**
     * Reads two bytes of BCD digits at offset 7 or 12, depending on the format.
     */
    static String getExpiryDate(char[] data) {
        int offset = 0;
        if (data[0] == ReplyFrame.FORMAT_ID_34.getCode() || data[0] == ReplyFrame.FORMAT_ID_36.getCode() || data[0] == ReplyFrame.FORMAT_ID_38.getCode() || data[0] == ReplyFrame.FORMAT_ID_39.getCode()) {
            offset = 7;
        } else if (data[0] == ReplyFrame.FORMAT_ID_40.getCode() || data[0] == ReplyFrame.FORMAT_ID_41.getCode() || data[0] == ReplyFrame.FORMAT_ID_42.getCode() || data[0] == ReplyFrame.FORMAT_ID_43.getCode() || data[0] == ReplyFrame.FORMAT_ID_44.getCode()) {
            offset = 12;
        } else {
            return "";
        }
        if (offset + 2 > data.length) {
            return "";
        }
        int date = data[offset];
        String s = new String();
        // The byte after the offset is written first. For example data[7] = 0x12 and data[8] =
        // 0x25 give "2512".
        s = ((s + ((char) (((data[offset + 1] & 240) >> 4) + 48))) + ((char) ((data[offset + 1] & 15) + 48))) + ((char) (((date & 240) >> 4) + 48));
        return s + ((char) ((date & 15) + 48));
    }

    /**
     * Takes 26 raw chars and cuts them at the first '^' if there is one.
     */
    static String getCardholderName(char[] data) {
        int offset = 0;
        if (data[0] == ReplyFrame.FORMAT_ID_36.getCode() || data[0] == ReplyFrame.FORMAT_ID_38.getCode()) {
            offset = 9;
        } else if (data[0] == ReplyFrame.FORMAT_ID_42.getCode()) {
            offset = 14;
        } else {
            return "";
        }
        if (offset + 26 > data.length) {
            return "";
        }
        String s = new String();
        for (int i = 0; i < 26; i++) {
            s = s + data[offset + i];
        }
        int caret_index = s.indexOf("^");
        if (caret_index != -1) {
            return s.substring(0, caret_index);
        }
        return s;
    }

    static {
        // decode picks one of these orders by manufacturer, and the same three values appear in
        // each.
        DEFAULT_ORDERS = new int[]{1, 2, 4};
        MOTOROLA_ORDERS = new int[]{2, 1, 4};
        SAMSUNG_ORDERS = new int[]{4, 1, 2};
    }

    /**
     * A first char of 0xFF marks a failed swipe, both in device data and in the status frame
     * decode makes with 255.
     */
    private static boolean isSwipeFail(char[] data) {
        return data[0] == '\u00ff';
    }
}
