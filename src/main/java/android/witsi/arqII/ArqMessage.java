/*
 * Wraps one received frame, a command type, a command id and a raw payload, so it can travel
 * between Android components as a Parcelable and be decoded where it arrives. The constructor
 * splits a 16-bit command index into type (high byte) and id (low byte) and copies the payload.
 * getAction turns the pair into a broadcast action string. Each Recv method first checks that the
 * pair names its own message kind and then reads the payload, whose data region starts at index 4
 * after a length held in bytes 2 and 3.
 */
package android.witsi.arqII;

import static android.witsi.arqII.ArqInput.PinInputRes.*;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.witsi.arqII.ArqEmvLib.ConfirmRes;
import android.witsi.arqII.ArqInput.PinInputRes;

/**
 * EMV Message for send or receive from to other.
 */
public class ArqMessage implements Parcelable {
    private static final String TAG = "Message";

    /**
     * Actions for type 0xE0 frames; the constructor places them into mAction at the slot equal to
     * the matching command id.
     */
    public static final String ACTION_EMV_RETURN = "emv" + ".provider.emv" + "_return";
    public static final String ACTION_RF_POWERDOWN = "emv" + ".provider.rf_power" + "_down";
    public static final String ACTION_PROMPT_DIALOG = "emv" + ".provider.prompt_dialog";
    public static final String ACTION_CONFIRM_DIALOG = "emv" + ".provider.confirm_dialog";
    public static final String ACTION_ACCTYPE_SEL_DIALOG = "emv" + ".provider.acctype_Sel_dialog";
    public static final String ACTION_ISSREF_DIALOG = "emv" + ".provider.issRef_dialog";
    public static final String ACTION_CANDIDATE_SEL_DIALOG = "emv" + ".provider.candidate_Sel_dialog";
    public static final String ACTION_CERT_CONFIRM_DIALOG = "emv" + ".provider.cert_confirm_dialog";    
    public static final String ACTION_PIN_INPUT_NOTIFICATION = "emv" + ".provider.pin_input_notification";
    public static final String ACTION_PIN_INPUT_CNT = "emv" + ".provider.pin_input_count";
    public static final String ACTION_PIN_FINISH_NOTIFICATION = "emv" + ".provider.pin_finish_notification";
    public static final String ACTION_AMT_INPUT_NOTIFICATION = "emv" + ".provider.amt_input_notification";
    public static final String ACTION_AMT_FINISH_NOTIFICATION = "emv" + ".provider.amt_finish_notification";
    public static final String ACTION_AMT_INPUT_VAL = "emv" + ".provider.amt_input_val";
    
    /**
     * Counterparts used only for type 0xE3 frames, which getAction selects by explicit id checks
     * rather than through mAction.
     */
    public static final String ACTION_INPUT_PIN_INPUT_CNT = "input" + ".provider.pin_input_count";
    public static final String ACTION_INPUT_PIN_FINISH_NOTIFICATION = "input" + ".provider.pin_finish_notification";
    public static final String ACTION_INPUT_AMT_FINISH_NOTIFICATION = "input" + ".provider.amt_finish_notification";
    public static final String ACTION_INPUT_AMT_INPUT_VAL = "input" + ".provider.amt_input_val";

    private int cmdType = 0x00;
    private int cmdId = 0x00;
    private int dataLen = 0x00;
    /**
     * Private copy of the whole frame, header included; every reader indexes it with the four
     * header bytes in front.
     */
    private byte FrameCoreDomain[] = null;

    /**
     * Lookup table indexed by cmdId for type 0xE0; 0x13 slots cover ids 0 to 0x12, and slots 0, 2,
     * 3, 0xe and 0x10 are never filled, so those ids map to null.
     */
    private String[] mAction = new String[0x13];

    /**
     * For example cmdIdx 0xE00B gives cmdType 0xE0 and cmdId 0x0B; data must be non-null because
     * its length is read directly.
     */
    public ArqMessage(int cmdIdx, byte[] data) {
        cmdType = (cmdIdx >> 8) & 0xff;
        cmdId = cmdIdx & 0xff;

        dataLen = data.length;
        Log.i(TAG, "cmdType = " + cmdType);
        Log.i(TAG, "cmdId = " + cmdId);
        FrameCoreDomain = new byte[dataLen];
        // Copying element by element means later changes to the caller's array do not reach this
        // message.
        for (int i = 0; i < dataLen; i ++) {
            FrameCoreDomain[i] = data[i];
        }

        mAction[0x1] = ACTION_EMV_RETURN;
        mAction[0x4] = ACTION_RF_POWERDOWN;
        mAction[0x5] = ACTION_PROMPT_DIALOG;
        mAction[0x6] = ACTION_CONFIRM_DIALOG;
        mAction[0x7] = ACTION_ACCTYPE_SEL_DIALOG;
        mAction[0x8] = ACTION_ISSREF_DIALOG;
        mAction[0x9] = ACTION_CANDIDATE_SEL_DIALOG;
        mAction[0xa] = ACTION_CERT_CONFIRM_DIALOG;
        mAction[0xb] = ACTION_PIN_INPUT_NOTIFICATION;
        mAction[0xc] = ACTION_PIN_INPUT_CNT;
        mAction[0xd] = ACTION_PIN_FINISH_NOTIFICATION;
        mAction[0xf] = ACTION_AMT_INPUT_NOTIFICATION;
        mAction[0x11] = ACTION_AMT_FINISH_NOTIFICATION;
        mAction[0x12] = ACTION_AMT_INPUT_VAL;
    }

    public String getAction() {
        // The length check keeps an id above 0x12 from indexing past the table; such ids fall
        // through to null.
        if (cmdType == 0xE0 && cmdId < mAction.length) {
            return mAction[cmdId];
        } else if (cmdType == 0xE3) {
            if (cmdId == 0x11) {
                return ACTION_INPUT_PIN_INPUT_CNT;
            } else if (cmdId == 0x12) {
                return ACTION_INPUT_PIN_FINISH_NOTIFICATION;
            }
            
            // Type 0xE3 recognises only ids 0x11, 0x12, 0x21 and 0x23; any other id, and any other
            // type, returns null.
            if (cmdId == 0x21) {
                return ACTION_INPUT_AMT_INPUT_VAL;
            } else if (cmdId == 0x23) {
                return ACTION_INPUT_AMT_FINISH_NOTIFICATION;
            } 
        }
        return null;
    }

    public int getType() {
        return cmdType;
    }

    public int getId() {
        return cmdId;
    }

    /**
     * Reads fields in the order writeToParcel writes them and rebuilds the index as type * 256 +
     * id, which the constructor splits back into the same two bytes.
     */
    public static final Parcelable.Creator<ArqMessage> CREATOR = new Parcelable.Creator<ArqMessage>() {
        @Override
        public ArqMessage createFromParcel(Parcel source) {
            int type = source.readInt();
            int id = source.readInt();
            int len = source.readInt();
            byte[] data = new byte[len];
            source.readByteArray(data);
            return new ArqMessage(type * 256 + id, data);
        }

        @Override
        public ArqMessage[] newArray(int size) {
            return new ArqMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmdType);
        dest.writeInt(cmdId);

        dest.writeInt(dataLen);
        dest.writeByteArray(FrameCoreDomain);
    }

    /**
     * Returns 0 when the frame is shorter than the four header bytes; otherwise bytes 2 and 3 are
     * handed to ArqConverts.bcd2Dec as the announced data length.
     */
    public int getCmdFrameDataLen() {
        byte[] data = new byte[2];
        int len = 0x00;
        if (FrameCoreDomain != null && FrameCoreDomain.length >= 4) {
            data[0] = FrameCoreDomain[2];
            data[1] = FrameCoreDomain[3];
            len = (int)ArqConverts.bcd2Dec(data, 2);
        }

        return len;
    }

    /**
     * Returns -1 for a small buffer or an out-of-range request, 0 when the frame has no bytes past
     * the header, and otherwise the count copied into outdata starting at index 0. For example,
     * with a 10-byte frame announcing 6, offset 2 and length 3 copy frame indexes 6 to 8.
     */
    public int getCmdFrameData(byte[] outdata, int offset, int length) {
        // outdata must be able to hold the requested length.
        if (outdata.length < length) {
            Log.e(TAG, "msg buffer not enought for data");
            return -1;
        }

        // don't read past the data length announced in the frame header.
        if (FrameCoreDomain != null && (FrameCoreDomain.length > 4)) {
            if (offset < 0 || length < 0 || (offset + length) > getCmdFrameDataLen()
                    || (offset + length) > FrameCoreDomain.length - 4) {
                Log.e(TAG, "request data len is out of receive data area");
                return -1;
            }else {
                // data starts at index 4: [cmdType][cmdId][len_H][len_L][data]
                for (int i = 0; i < length; i++) {
                    outdata[i] = FrameCoreDomain[offset + i + 4];
                }
                return length;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns -1 for another message kind, -2 for a null emvReturn and -3 for a null emvLib; the
     * payload is parsed before emvLib's registrations are all removed.
     */
    public int RecvEmvReturn(EmvReturn emvReturn, ArqEmvLib emvLib) {
        if (cmdType == 0xE0 && cmdId == 0x1) {
            if (emvReturn == null) {
                return -2;
            }
            if (emvLib == null) {
                return -3;
            }

            emvReturn.inEmvReturn(FrameCoreDomain, 4);
            emvLib.unRegisterAll();
            return 0;
        }

        return -1;
    }

    /**
     * Shares the return convention used by the other content readers: -1 when the frame is another
     * kind, -2 for a null target, 0 once the target has been filled from index 4.
     */
    public int RecvPromptDialog(DialogContent content) {
        if (cmdType == 0xE0 && cmdId == 0x5) {
            if (content == null) {
                return -2;
            }

            content.setDialogContent(FrameCoreDomain, 4);
            return 0;
        }

        return -1;
    }

    public int RecvConfirmDialog(DialogContent content) {
        if (cmdType == 0xE0 && cmdId == 0x6) {
            if (content == null) {
                return -2;
            }

            content.setDialogContent(FrameCoreDomain, 4);
            return 0;
        }

        return -1;
    }

    /**
     * Guards the single-byte readers so a short or empty frame yields their failure value instead
     * of an exception.
     */
    private boolean hasFrameByte(int index) {
        return FrameCoreDomain != null && index >= 0 && index < FrameCoreDomain.length;
    }

    /**
     * The byte is returned without masking, so values 0x80 to 0xFF come back negative, unlike
     * RecvPinInputCnt.
     */
    public int RecvAcctypeSel() {
        if (cmdType == 0xE0 && cmdId == 0x7) {
            if (!hasFrameByte(4)) {
                return -1;
            }
            return FrameCoreDomain[4];
        }

        return -1;
    }

    public int RecvIssrefDialog(IssRefContent content) {
        if (cmdType == 0xE0 && cmdId == 0x8) {
            if (content == null) {
                return -2;
            }

            content.setIssRefContent(FrameCoreDomain, 4);
            return 0;
        }

        return -1;
    }

    public int RecvCandidateSelDialog(CandidateList content) {
        if (cmdType == 0xE0 && cmdId == 0x9) {
            if (content == null) {
                return -2;
            }

            content.setCandidateListList(FrameCoreDomain, 4);
            return 0;
        }

        return -1;
    }

    public int RecvCertConfirmDialog(CertConfirmContent content) {
        if (cmdType == 0xE0 && cmdId == 0xa) {
            if (content == null) {
                return -2;
            }

            content.setCertConfirmContent(FrameCoreDomain, 4);
            return 0;
        }

        return -1;
    }

    public int RecvPinInputNotification(PinInputContent content) {
        if (cmdType == 0xE0 && cmdId == 0xb) {
            if (content == null) {
                return -2;
            }

            content.setDialogContent(FrameCoreDomain, 4);
            return 0;
        }

        return -1;
    }

    /**
     * Accepts both the EMV form (0xE0/0x0C) and the input form (0xE3/0x11); the mask keeps the
     * count in 0 to 255.
     */
    public int RecvPinInputCnt() {
        if ((cmdType == 0xE0 && cmdId == 0xc) ||
             (cmdType == 0xE3 && cmdId == 0x11)) {
            if (!hasFrameByte(4)) {
                return -1;
            }
            return (0xff & FrameCoreDomain[4]);
        }

        return -1;
    }

    public PinInputRes RecvPinFinishNotification(byte[] pin) {
        // Array position is the status byte: 0 is cancel, 1 enter, and so on up to 8 for encrypt
        // failure; a byte of 9 or more returns null.
        PinInputRes ret[] = {PIN_CANCEL, PIN_ENTER, PIN_BYPASS, PIN_TIMEOUT, PIN_KEY_NOT_SET,
                PIN_GET_FAIL, PIN_ENCRYPT_TIMES_EXCEED, PIN_ENCRYPT_KEY_FAIL, PIN_ENCRYPT_FAIL};

        if ((cmdType == 0xE0 && cmdId == 0xd) ||
            (cmdType == 0xE3 && cmdId == 0x12)) {
            if (!hasFrameByte(4)) {
                return null;
            }
            int index = 0xff & FrameCoreDomain[4];
            if (index >= ret.length) {
                Log.e(TAG, "pin result index out of range!");
                return null;
            }
            if (PIN_ENTER == ret[index]) {
                // The announced length counts the status byte, so the PIN data is one shorter and
                // starts at index 5. For example, a length of 9 copies 8 bytes from indexes 5 to
                // 12 and needs a frame of at least 13 bytes.
                int len = getCmdFrameDataLen() - 0x01;
                if (len < 0 || 0x5 + len > FrameCoreDomain.length) {
                    Log.e(TAG, "pin data len is out of receive data area!");
                    return null;
                }
                // The caller's array receives the data only for PIN_ENTER; for every other status
                // it is left untouched.
                if (pin == null || pin.length < len) {
                    Log.e(TAG, "pin==null || pin.length < len!");
                    return null;
                }
                System.arraycopy(FrameCoreDomain, 0x5, pin, 0x0, len);
            }
            return ret[index];
        }

        return null;
    }

    public int RecvAmtInputNotification(AmtInputContent content) {
        if (cmdType == 0xE0 && cmdId == 0xf) {
            if (content == null) {
                return -2;
            }

            content.setDialogContent(FrameCoreDomain, 4);
            return 0;
        }

        return -1;
    }

    /**
     * Any non-zero status byte means ENTER and zero means ESC; null means the wrong message kind
     * or an empty data region.
     */
    public ConfirmRes RecvAmtFinishNotification() {
        if (cmdType == 0xE0 && cmdId == 0x11) {
            if (!hasFrameByte(4)) {
                return null;
            }
            ConfirmRes ret = ConfirmRes.ESC;
            if (0 < (0xff & FrameCoreDomain[4])) {
                ret = ConfirmRes.ENTER;
            }

            return ret;
        }

        return null;
    }

    /**
     * Returns only the first data byte, masked to 0 to 255, for type 0xE0 id 0x12.
     */
    public int RecvAmtInputVal() {
        if (cmdType == 0xE0 && cmdId == 0x12) {
            if (!hasFrameByte(4)) {
                return -1;
            }
            return 0xff & FrameCoreDomain[4];
        }

        return -1;
    }
    
    /**
     * The number read from the data region starting at index 4 (the call passes 4 and 6) is
     * treated as hundredths: 12345 becomes the text "123.45" and then 123.45, keeping two decimal
     * places from the last two digits.
     */
    public double RecvAmtInputVal2() {
        if (cmdType == 0xE3 && cmdId == 0x21) {
            long len = ArqConverts.bcd2Dec(FrameCoreDomain, 4, 6);
            return Double.parseDouble(new StringBuilder(String.valueOf(len/100)).append(".")
                    .append(len%100/10).append(len%10).toString());
        }
    
        return -1;
    }
    
    /**
     * Input-provider form of RecvAmtFinishNotification for type 0xE3 id 0x23, with the same ENTER
     * and ESC rule.
     */
    public ConfirmRes RecvAmtFinishNotification2() {
        if (cmdType == 0xE3 && cmdId == 0x23) {
            if (!hasFrameByte(4)) {
                return null;
            }
            ConfirmRes ret = ConfirmRes.ESC;
            if (0 < (0xff & FrameCoreDomain[4])) {
                ret = ConfirmRes.ENTER;
            }

            return ret;
        }

        return null;
    }
}
