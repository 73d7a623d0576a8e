/*
 * Builds fixed request frames and decodes reply frames for a byte-oriented framed protocol,
 * keeping the decoded fields of the most recent reply for later reads. A frame is a header byte, a
 * two-byte big-endian length, a command byte, then payload, and ends with a checksum byte chosen
 * so the XOR of the whole frame is zero. parseFrame checks header, length and checksum, dispatches
 * on the command byte to a helper that fills the byte and text fields, and sets the result code.
 * Callers parse a frame first, then read the getters and getResult; every public method is
 * synchronized on the instance, so a parse and the reads that follow should be done by one holder
 * of that lock if other threads share the object.
 */
package com.fenvetix.protocol;

import com.fenvetix.protocol.codec.TextCodec;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ReaderFrameCodec implements FrameProtocol {
    /**
     * Request templates used by buildFrame; in the ones it sends, index 4 and the last byte are
     * overwritten on each build with the sequence and checksum.
     */
    private final byte[] toAuthFrame;
    private final byte[] toCardFrame;
    private final byte[] toDataFrame;
    private final byte[] toFinishFrame;
    private final byte[] toIdFrame;
    private final byte[] toRandFrame;
    /**
     * Must equal an incoming command-34 frame byte for byte, including its zero at index 4 and its
     * checksum, for parseFrame to report a card reply.
     */
    private final byte[] cardFrame;
    private final byte[] finishFrame;
    private final byte[] idFrame;
    private final byte[] randFrame;
    private final byte[] timeoutFrame;
    private final byte[] abnormalFrame;

    /**
     * Raw decoded bytes; each is replaced only when its own parse step runs, so values from an
     * earlier frame stay readable until then.
     */
    private byte[] authBytes;
    private byte[] dataBytes;
    private byte[] flagBytes;
    private byte[] idBytes;
    private byte[] labelBytes;
    private byte[] nameBytes;
    private byte[] cardNumberBytes;
    private byte[] randBytes;
    private byte[] seedBytes;

    /**
     * Text forms of the byte fields; a parsed field with no bytes becomes the empty string, while
     * a field never parsed stays null.
     */
    private String authText;
    private String dataText;
    private String flagText;
    private String idText;
    private String labelText;
    private String nameText;
    private String cardNumberText;
    private String randText;
    private String seedText;

    /**
     * Taken from single signed bytes, so each lies in -128..127.
     */
    private int pageNo;
    private int pageCount;
    private int pageLimit;

    /**
     * Overwritten by every parseFrame call, so it describes only the latest frame.
     */
    private ResultCode result;
    private byte sequence;

    public ReaderFrameCodec(byte sequence) {
        this.toRandFrame = new byte[]{-115, 0, 2, 47, 0, -96};
        this.toAuthFrame = new byte[]{-115, 0, 14, 48, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, -77};
        this.toIdFrame = new byte[]{-115, 0, 2, 33, 0, -82};
        this.toCardFrame = new byte[]{-115, 0, 2, 34, 0, -83};
        this.toDataFrame = new byte[]{-115, 0, 2, 35, 0, -84};
        this.toFinishFrame = new byte[]{-115, 0, 2, 37, 0, -86};

        this.randFrame = new byte[]{-113, 0, 5, 47, 0, 0, 0, 0, -91};
        this.idFrame = new byte[]{-113, 0, 5, 33, 0, 0, 0, 0, -85};
        this.cardFrame = new byte[]{-113, 0, 2, 34, 0, -81};
        this.timeoutFrame = new byte[]{-113, 0, 1, 36, -86};
        this.finishFrame = new byte[]{-113, 0, 1, 37, -85};
        this.abnormalFrame = new byte[]{-113, 0, 1, 32, -82};

        this.authBytes = null;
        this.dataBytes = null;
        this.flagBytes = null;
        this.idBytes = null;
        this.labelBytes = null;
        this.nameBytes = null;
        this.cardNumberBytes = null;
        this.randBytes = null;
        this.seedBytes = null;

        this.authText = null;
        this.dataText = null;
        this.flagText = null;
        this.idText = null;
        this.labelText = null;
        this.nameText = null;
        this.cardNumberText = null;
        this.randText = null;
        this.seedText = null;

        this.pageNo = 0;
        this.pageCount = 0;
        this.pageLimit = 0;

        this.result = ResultCode.ERROR_SUCCESS;
        this.sequence = 0;
        // Written into index 4 of each frame buildFrame returns.
        this.sequence = sequence;
    }

    /**
     * Returns false when bytes is too short to hold length bytes from start; otherwise compares a
     * copy of that span with expected, which must itself be exactly length long to match.
     */
    private boolean matchesAt(byte[] bytes, int start, byte[] expected, int length) {
        if (bytes.length < start + length) {
            return false;
        } else {
            byte[] values = new byte[length];
            System.arraycopy(bytes, start, values, 0, length);
            return Arrays.equals(values, expected);
        }
    }

    /**
     * XOR of the first length bytes; e.g. -115, 0, 2, 33, 0 gives 0x8D^0x02^0x21 = 0xAE, the -82
     * ending the ID request template.
     */
    private byte xorChecksum(byte[] buffer, int length) {
        byte checksum = 0;

        for (int i = 0; i < length; ++i) {
            checksum ^= buffer[i];
        }

        return checksum;
    }

    /**
     * Null input yields the empty string; latin selects ISO-8859-1, one character per byte, and
     * otherwise TextCodec does the conversion.
     */
    private String bytesToText(byte[] bytes, boolean latin) {
        if (bytes != null) {
            if (latin) {
                try {
                    return new String(bytes, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    return "";
                }
            } else {
                return TextCodec.toText(bytes);
            }
        } else {
            return "";
        }
    }

    /**
     * Copies the whole payload as the ID; an empty payload leaves the fields unchanged and sets
     * ERROR_DATA with CMD_MAX.
     */
    private CommandType parseIdFrame(byte[] bytes, int length) {
        CommandType command = CommandType.CMD_MAX;
        if (length > 0) {
            this.idBytes = new byte[length];
            System.arraycopy(bytes, 0, this.idBytes, 0, this.idBytes.length);
            this.idText = this.bytesToText(this.idBytes, false);
            command = CommandType.CMD_FROM_ID;
            this.result = ResultCode.ERROR_SUCCESS;
        } else {
            this.result = ResultCode.ERROR_DATA;
        }

        return command;
    }

    /**
     * Receives the payload plus the checksum byte and keeps only the first four bytes, so a length
     * of 5 gives four random bytes and drops the checksum.
     */
    private CommandType parseRandFrame(byte[] bytes, int length) {
        CommandType command = CommandType.CMD_MAX;
        if (length >= 4) {
            this.randBytes = new byte[4];
            System.arraycopy(bytes, 0, this.randBytes, 0, this.randBytes.length);
            this.randText = this.bytesToText(this.randBytes, false);
            command = CommandType.CMD_FROM_RAND;
            this.result = ResultCode.ERROR_SUCCESS;
        } else {
            this.result = ResultCode.ERROR_DATA;
        }

        return command;
    }

    /**
     * Needs a leading zero byte and at least 14 bytes (zero, 12 auth bytes, checksum); a short
     * frame returns CMD_MAX without touching result, leaving the ERROR_UNKNOW set by parseFrame.
     */
    private CommandType parseAuthFrame(byte[] bytes, int length) {
        CommandType command = CommandType.CMD_MAX;
        if (bytes[0] == 0) {
            if (length < 14) {
                return command;
            }

            this.authBytes = new byte[12];
            System.arraycopy(bytes, 1, this.authBytes, 0, this.authBytes.length);
            this.authText = this.bytesToText(this.authBytes, false);
            command = CommandType.CMD_FROM_AUTH;
            this.result = ResultCode.ERROR_SUCCESS;
        } else {
            this.result = ResultCode.ERROR_DATA;
        }

        return command;
    }

    /**
     * Resets only fields filled by data frames; rand and auth values survive.
     */
    private void clearParsed() {
        this.pageNo = 0;
        this.pageCount = 0;
        this.pageLimit = 0;

        this.nameBytes = null;
        this.idBytes = null;
        this.cardNumberBytes = null;
        this.dataBytes = null;
        this.labelBytes = null;
        this.flagBytes = null;
        this.seedBytes = null;

        this.nameText = null;
        this.idText = null;
        this.cardNumberText = null;
        this.dataText = null;
        this.labelText = null;
        this.flagText = null;
        this.seedText = null;
    }

    /**
     * Walks the payload with a running offset; any read past the end throws, is caught, and yields
     * CMD_MAX with the fields decoded so far still set. When the first byte is nonzero nothing is
     * decoded, the fields stay cleared (texts null), and CMD_FROM_DATA is still returned.
     */
    private CommandType parseDataFrame(byte[] bytes, int length) {
        CommandType command = CommandType.CMD_MAX;
        this.clearParsed();

        try {
            int app = bytes[0];
            if (app == 0) {
                int offset = 2;
                // Masked to 0..255; a zero length keeps offset at 2, so the ID length is read from
                // index 2, while a name of 3 bytes puts it at index 5.
                int nameLen = bytes[1] & 255;
                if (nameLen > 0) {
                    nameBytes = new byte[nameLen];
                    System.arraycopy(bytes, 2, nameBytes, 0, nameBytes.length);
                    offset = 2 + nameBytes.length;
                }
                this.nameText = this.bytesToText(this.nameBytes, false);

                int idLen = bytes[offset++] & 255;
                if (idLen > 0) {
                    idBytes = new byte[idLen];
                    System.arraycopy(bytes, offset, idBytes, 0, idBytes.length);
                    offset += idBytes.length;
                }
                this.idText = this.bytesToText(this.idBytes, false);

                // each of the three counters is preceded by a byte that is skipped
                offset++;
                this.pageNo = bytes[offset++];
                offset++;
                this.pageCount = bytes[offset++];
                offset++;
                this.pageLimit = bytes[offset++];

                // the remaining lengths are read as signed bytes
                int labelLen = bytes[offset++];
                if (labelLen > 0) {
                    this.labelBytes = new byte[labelLen];
                    System.arraycopy(bytes, offset, this.labelBytes, 0, this.labelBytes.length);
                    offset += this.labelBytes.length;
                }
                this.labelText = this.bytesToText(this.labelBytes, true);

                int cardLen = bytes[offset++];
                if (cardLen > 0) {
                    this.cardNumberBytes = new byte[cardLen];
                    System.arraycopy(bytes, offset, this.cardNumberBytes, 0, this.cardNumberBytes.length);
                    offset += this.cardNumberBytes.length;
                }
                this.cardNumberText = this.bytesToText(this.cardNumberBytes, false);

                // Data and flag fields have no length byte: always 8 and then 4 bytes.
                this.dataBytes = new byte[8];
                System.arraycopy(bytes, offset, this.dataBytes, 0, this.dataBytes.length);
                offset += this.dataBytes.length;
                this.dataText = this.bytesToText(this.dataBytes, false);

                this.flagBytes = new byte[4];
                System.arraycopy(bytes, offset, this.flagBytes, 0, this.flagBytes.length);
                offset += this.flagBytes.length;
                this.flagText = this.bytesToText(this.flagBytes, true);

                int seedLen = bytes[offset++];
                if (seedLen > 0) {
                    this.seedBytes = new byte[seedLen];
                    System.arraycopy(bytes, offset, this.seedBytes, 0, this.seedBytes.length);
                    offset += this.seedBytes.length;
                }
                this.seedText = this.bytesToText(this.seedBytes, true);
            }

            command = CommandType.CMD_FROM_DATA;
        } catch (Exception e) {
            return command;
        }

        return command;
    }

    @Override
    public synchronized CommandType parseFrame(byte[] bytes) {
        CommandType command = CommandType.CMD_MAX;
        this.result = ResultCode.ERROR_UNKNOW;
        if (bytes == null) {
            return command;
        } else if (bytes.length < 5) {
            return command;
        } else {
            byte commandCode = (byte) (bytes[3] & 255);
            byte header = (byte) (bytes[0] & 255);
            if (header == -113) {
                // Big-endian 16-bit length counting payload plus checksum; bytes 0x00, 0x05 give
                // 5, so the frame needs at least 9 bytes and any extra trailing bytes are ignored.
                int tlvLen = bytes[1] << 8 & 0xff00 | bytes[2] & 255;
                if (4 + tlvLen > bytes.length) {
                    return command;
                } else {
                    // Payload length without the checksum byte, passed to the ID and data helpers.
                    int dataLen = tlvLen - 1;
                    // XOR over header, payload and trailing checksum must be zero
                    byte calculateCheck = this.xorChecksum(bytes, 4 + tlvLen);
                    if (calculateCheck != 0) {
                        this.result = ResultCode.ERROR_CHECK;
                        return command;
                    } else {
                        byte[] data;
                        switch(commandCode) {
                            case 32:
                                command = CommandType.CMD_FROM_ABNORMAL;
                                break;
                            case 33:
                                data = new byte[dataLen];
                                System.arraycopy(bytes, 4, data, 0, dataLen);
                                command = this.parseIdFrame(data, dataLen);
                                break;
                            case 34:
                                if (this.matchesAt(bytes, 0, this.cardFrame, this.cardFrame.length)) {
                                    command = CommandType.CMD_FROM_CARD;
                                }
                                break;
                            case 35:
                                data = new byte[dataLen];
                                System.arraycopy(bytes, 4, data, 0, dataLen);
                                command = this.parseDataFrame(data, dataLen);
                                break;
                            case 36:
                                command = CommandType.CMD_FROM_TIMEOUT;
                                break;
                            case 37:
                                command = CommandType.CMD_FROM_FINISH;
                                break;
                            default:
                                switch(commandCode) {
                                    case 47:
                                        // Rand and auth helpers get tlvLen bytes, checksum
                                        // included, and size their reads to that.
                                        data = new byte[tlvLen];
                                        System.arraycopy(bytes, 4, data, 0, tlvLen);
                                        command = this.parseRandFrame(data, tlvLen);
                                        break;
                                    case 48:
                                        data = new byte[tlvLen];
                                        System.arraycopy(bytes, 4, data, 0, tlvLen);
                                        command = this.parseAuthFrame(data, tlvLen);
                                        break;
                                    default:
                                        // An unknown command byte is the only path to ERROR_CMD.
                                        this.result = ResultCode.ERROR_CMD;
                                }
                        }

                        // Any recognised command marks success; when a helper returns CMD_MAX its
                        // ERROR_DATA or the earlier ERROR_UNKNOW is kept, as is ERROR_UNKNOW for a
                        // command-34 frame that does not match cardFrame.
                        if (command != CommandType.CMD_MAX) {
                            this.result = ResultCode.ERROR_SUCCESS;
                        }

                        return command;
                    }
                }
            } else {
                return command;
            }
        }
    }

    @Override
    public synchronized byte[] buildFrame(CommandType command) {
        byte[] dst = null;
        switch(command) {
            case CMD_TO_RAND:
                dst = this.toRandFrame;
                break;
            case CMD_TO_ID:
                dst = this.toIdFrame;
                break;
            case CMD_TO_CARD:
                dst = this.toCardFrame;
                break;
            case CMD_TO_DATA:
                dst = this.toDataFrame;
                break;
            case CMD_TO_FINISH:
                dst = this.toFinishFrame;
        }

        if (dst != null) {
            dst = dst.clone();
            dst[4] = this.sequence;
            dst[dst.length - 1] = this.xorChecksum(dst, dst.length - 1);
        }

        return dst;
    }

    @Override
    public synchronized String getNameText() {
        return this.nameText;
    }

    @Override
    public synchronized String getIdText() {
        return this.idText;
    }

    @Override
    public synchronized String getCardNumberText() {
        return this.cardNumberText;
    }

    @Override
    public synchronized int getPageNo() {
        return this.pageNo;
    }

    @Override
    public synchronized int getPageCount() {
        return this.pageCount;
    }

    @Override
    public synchronized int getPageLimit() {
        return this.pageLimit;
    }

    @Override
    public synchronized String getDataText() {
        return this.dataText;
    }

    @Override
    public synchronized String getLabelText() {
        return this.labelText;
    }

    @Override
    public synchronized String getFlagText() {
        return this.flagText;
    }

    @Override
    public synchronized String getSeedText() {
        return this.seedText;
    }

    @Override
    public synchronized ResultCode getResult() {
        return this.result;
    }
}
