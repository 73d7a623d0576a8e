/*
 * Holds the settings for one EMV transaction and packs them into a byte frame. Callers fill the
 * fields through the setters. The checked setters return -1 and keep the old value on null or
 * out-of-range input, and return 0 on success. outEmvParam then writes each setting in a fixed
 * order into a buffer the caller supplies. Enums become their ordinal byte, or a table byte for
 * the transaction type. Amounts become BCD cents, and each variable block becomes a 2-byte BCD
 * length followed by its bytes. The nested enums define the allowed choices, and their declaration
 * order is part of the frame format.
 */
package android.witsi.arqII;

import java.io.Serializable;

/**
 * EMV交易参数类
 */
public class EmvParam implements Serializable {
    private String TAG = EmvParam.class.getSimpleName();
    private boolean D = true;

    // 按TransType的顺序对应的交易类型值
    private final byte[] TransTypeTable = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            12, 1, 2, 33, 34, 35, 36, 10, 37, 38,
            39, 1, 2, 48, 49, 50, 51, 52, 53, 54,
            10, 56, 39
    };

    /**
     * Defaults that are sent when no setter is called: contact card, goods, continue the flow, no
     * amount step, and keep the original contactless mode.
     */
    private TransMode mTransMode = TransMode.TRAN_MODE_ICC;//交易方式
    private TransType mTransType = TransType.EMV_TRANS_GOODS;//交易类型
    private TransEmvSeq mTransEmvSeq = TransEmvSeq.EMV_PROC_CONTINUE;//EMV处理流程
    private TransReqAmt mTransReqAmt = TransReqAmt.EMV_TRANS_REQAMT_NO;//输入金额步骤
    private RfTransId mRfTransId = RfTransId.KEEP_ORIGINAL;//非接交易模式(pboc、qpboc);

    /**
     * Like the other enum setters, this rejects null with -1 and keeps the previous value, so
     * outEmvParam never reads the ordinal of a null.
     */
    public int setTransMode(TransMode transMode) {
        if (transMode == null) return -1;
        mTransMode = transMode;
        return 0;
    }

    public TransMode getTransMode() {
        return this.mTransMode;
    }

    public int setTransType(TransType transType) {
        if (transType == null) return -1;
        mTransType = transType;
        return 0;
    }

    public TransType getTransType() {
        return this.mTransType;
    }

    public int setTransEmvSeq(TransEmvSeq transEmvSeq) {
        if (transEmvSeq == null) return -1;
        mTransEmvSeq = transEmvSeq;
        return 0;
    }

    public TransEmvSeq getTransEmvSeq() {
        return this.mTransEmvSeq;
    }

    public int setTransReqAmt(TransReqAmt transReqAmt) {
        if (transReqAmt == null) return -1;
        mTransReqAmt = transReqAmt;
        return 0;
    }

    public TransReqAmt getTransReqAmt() {
        return this.mTransReqAmt;
    }

    public int setRfTransId(RfTransId rfTransId) {
        if (rfTransId == null) return -1;
        this.mRfTransId = rfTransId;
        return 0;
    }

    public RfTransId getRfTransId() {
        return this.mRfTransId;
    }

    // 是否强制联机
    private boolean mForceOnline = false;

    public void setForceOnline(boolean boo) {
        this.mForceOnline = boo;
    }

    public boolean isForceOnline() {
        return mForceOnline;
    }

    // 是否支持账户选择
    private boolean mAccounSel = false;

    public void setAccounSel(boolean boo) {
        this.mAccounSel = boo;
    }

    public boolean isAccounSel() {
        return mAccounSel;
    }

    // 现金金额
    private double mCash = 0;

    /**
     * Takes the amount in currency units; outEmvParam multiplies it by 100 and rounds, so 12.34
     * goes out as 1234.
     */
    public void setCash(double cash) {
        this.mCash = cash;
    }

    public double getCash() {
        return mCash;
    }

    // 返现金额
    private double mCashBack = 0;

    public void setCashBack(double cashBack) {
        this.mCashBack = cashBack;
    }

    public double getCashBack() {
        return mCashBack;
    }

    // 当前交易时间，14位十六进制字符串转换为7字节
    private byte[] mTime = new byte[7];

    /**
     * Only the length is checked. Exactly 14 characters, two hex digits per byte, fill the 7-byte
     * mTime; any other length returns -1 and keeps the previous time.
     */
    public int setTime(String time) {
        if (time == null) return -1;
        if (time.length() != 14) return -1;

        byte[] b = ArqConverts.hexStringToBytes(time);
        System.arraycopy(b, 0, mTime, 0, mTime.length);
        return 0;
    }

    public String getTime() {
        return ArqConverts.bytesToHexString(mTime, 0, mTime.length);
    }

    // 授权响应码，2字节
    private byte[] mAuthRespCode = new byte[2];

    /**
     * Copies exactly two bytes starting at offset, and returns -1 when fewer than two bytes remain
     * after offset.
     */
    public int setAuthRespCode(byte[] authRespCode, int offset) {
        if (authRespCode == null || (2 + offset) > authRespCode.length) return -1;
        System.arraycopy(authRespCode, offset, mAuthRespCode, 0, mAuthRespCode.length);
        return 0;
    }

    /**
     * Returns the internal array itself, so changes the caller makes to it also change what
     * outEmvParam sends.
     */
    public byte[] getAuthRespCode() {
        return mAuthRespCode;
    }

    // 发送给PBOC的联机结果
    private TransOnlineResult mTransOnlineResult = TransOnlineResult.EMV_TRANS_ONLINEFAIL;

    public int setTransOnlineResult(TransOnlineResult transOnlineResult) {
        if (transOnlineResult == null) return -1;
        mTransOnlineResult = transOnlineResult;
        return 0;
    }

    public TransOnlineResult getTransOnlineResult() {
        return this.mTransOnlineResult;
    }

    // 联机返回的55域数据
    private int mRecvField55Len = 0;
    private byte[] mRecvField55 = new byte[512];

    /**
     * Accepts a len from 0 up to 512 (the buffer size) that also fits in the source after offset.
     * On success only the first len bytes count, and len is kept for both the getter and
     * outEmvParam. Any failed check returns -1 and keeps the previous data.
     */
    public int setRecvField55(byte[] revField55, int offset, int len) {
        if (revField55 != null && offset >= 0 && len >= 0
                && len <= revField55.length - offset && len <= mRecvField55.length) {
            mRecvField55Len = len;
            System.arraycopy(revField55, offset, mRecvField55, 0, len);
            return 0;
        }
        return -1;
    }

    /**
     * Copies the stored bytes into the caller's array and returns how many were copied. Returns -1
     * when the array is null or shorter than the stored length, and 0 when nothing was stored.
     */
    public int getRecvField55(byte[] revField55) {
        if (revField55 != null && mRecvField55Len <= revField55.length) {
            System.arraycopy(mRecvField55, 0, revField55, 0, mRecvField55Len);
            return mRecvField55Len;
        }
        return -1;
    }

    // 密码输入算法
    private int pinAlgorithm = 0x00;

    /**
     * Only the low 8 bits are written by outEmvParam.
     */
    public void setPinAlgorithm(int algro) {
        pinAlgorithm = algro;
    }

    // 密码参数
    private int pinParamLen = 0;
    private byte[] pinParam = null;

    /**
     * Keeps a reference to the caller's array and its length; null is ignored and leaves any
     * earlier value in place.
     */
    public void setPinParam(byte[] PinParam) {
        if (PinParam == null) return;
        pinParamLen = PinParam.length;
        pinParam = PinParam;
    }

    // 扩展参数
    private int mExtendParamLen = 0;
    private byte[] mExtendParam = null;

    /**
     * Same rules as setPinParam: the reference is kept, and null leaves the earlier block.
     */
    public void setExtendParam(byte[] extendParam) {
        if (extendParam == null) return;
        mExtendParamLen = extendParam.length;
        mExtendParam = extendParam;
    }


    /**
     * The enum declaration order is the wire value, e.g. TRAN_MODE_RF is sent as 1.
     */
    private byte getTransModeVal() {
        return (byte) mTransMode.ordinal();
    }

    /**
     * Uses the table instead of the ordinal, e.g. EMV_TRANS_EC_GOODS (ordinal 11) sends
     * TransTypeTable[11].
     */
    private byte getTransTypeVal() {
        return TransTypeTable[mTransType.ordinal()];
    }

    private byte getTransEmvSeqVal() {
        return (byte) mTransEmvSeq.ordinal();
    }

    private byte getTransReqAmtVal() {
        return (byte) mTransReqAmt.ordinal();
    }

    private byte getTransOnlineResultVal() {
        return (byte) mTransOnlineResult.ordinal();
    }

    /**
     * Writes the frame starting at offset and returns the number of bytes written. The buffer must
     * hold 36 fixed bytes plus the lengths of field 55, the PIN parameter and the extended
     * parameter, or an index exception is thrown. With all three blocks empty the result is 36.
     */
    protected int outEmvParam(byte[] data, int offset) {
        int index = offset;
        data[index++] = getTransModeVal();
        data[index++] = getTransTypeVal();
        data[index++] = getTransEmvSeqVal();
        data[index++] = getTransReqAmtVal();
        data[index++] = (byte) (mRfTransId.ordinal() & 0xFF);
        data[index++] = getEnableVal(mForceOnline);
        data[index++] = getEnableVal(mAccounSel);
        // Amounts are sent as 6-byte BCD in cents, so 12.34 is sent as 1234.
        ArqConverts.dec2Bcd(Math.round(mCash * 100), data, index, 6);
        index += 6;
        ArqConverts.dec2Bcd(Math.round(mCashBack * 100), data, index, 6);
        index += 6;
        System.arraycopy(mTime, 0, data, index, mTime.length);
        index += mTime.length;
        System.arraycopy(mAuthRespCode, 0, data, index, mAuthRespCode.length);
        index += mAuthRespCode.length;
        data[index++] = getTransOnlineResultVal();
        // Each variable block is a 2-byte BCD length followed by that many bytes, which lets the
        // receiver find where the next field starts.
        ArqConverts.dec2Bcd(mRecvField55Len, data, index, 2);
        index += 2;
        System.arraycopy(mRecvField55, 0, data, index, mRecvField55Len);
        index += mRecvField55Len;
        data[index++] = (byte) (pinAlgorithm & 0xFF);
        ArqConverts.dec2Bcd(pinParamLen, data, index, 2);
        index += 2;
        // A null or empty block writes only its zero length.
        if (pinParam != null && pinParamLen != 0) {
            System.arraycopy(pinParam, 0, data, index, pinParamLen);
            index += pinParamLen;
        }
        ArqConverts.dec2Bcd(mExtendParamLen, data, index, 2);
        index += 2;
        if (mExtendParam != null && mExtendParamLen != 0) {
            System.arraycopy(mExtendParam, 0, data, index, mExtendParamLen);
            index += mExtendParamLen;
        }
        return index - offset;
    }

    private byte getEnableVal(boolean enable) {
        return (byte) (enable ? 0x01 : 0x00);
    }

    /**
     * 交易方式
     */
    public enum TransMode implements Serializable {
        /**
         * The ordinal is the byte sent: ICC is 0, RF is 1.
         */
        TRAN_MODE_ICC,
        TRAN_MODE_RF
    }

    /**
     * 交易类型：消费、取现、余额查询、预授权、电子现金等
     */
    public enum TransType implements Serializable {
        /**
         * The order must match TransTypeTable index by index.
         */
        EMV_TRANS_GOODS,
        EMV_TRANS_SERVICES,
        EMV_TRANS_CASH,
        EMV_TRANS_CASHBACK,
        EMV_TRANS_INQUIRY,
        EMV_TRANS_TRANFER,
        EMV_TRANS_ADMIN,
        EMV_TRANS_CASHDEPOSIT,
        EMV_TRANS_PAYMENT,
        EMV_TRANS_PBOCLOG,
        EMV_TRANS_PREAUTH,
        EMV_TRANS_EC_GOODS,
        EMV_TRANS_EC_SERVICES,
        EMV_TRANS_EC_BINDLOAD,
        EMV_TRANS_EC_NOBINDLOAD,
        EMV_TRANS_EC_CASHLOAD,
        EMV_TRANS_EC_UPLOAD,
        EMV_TRANS_EC_INQUIRE_LOG,
        EMV_TRANS_EC_INQUIRE_AMOUNT,
        EMV_TRANS_EC_CASHLOAD_VOID,
        EMV_TRANS_EC_LOADLOG,
        EMV_TRANS_RF_GOODS,
        EMV_TRANS_RF_SERVICES,
        EMV_TRANS_RF_START,
        EMV_TRANS_RF_BINDLOAD,
        EMV_TRANS_RF_NOBINDLOAD,
        EMV_TRANS_RF_CASHLOAD,
        EMV_TRANS_RF_INQUIRE_AMOUNT,
        EMV_TRANS_RF_UPLOAD,
        EMV_TRANS_RF_CASHLOAD_VOID,
        EMV_TRANS_RF_PBOCLOG,
        EMV_TRANS_RF_UPTCARDINFO,
        EMV_TRANS_RF_LOADLOG
    }

    /**
     * EMV处理流程
     */
    public enum TransEmvSeq implements Serializable {
        /**
         * The ordinals 0 to 8 are sent as the flow step, so inserting a constant changes every
         * later value.
         */
        EMV_PROC_TO_APPSEL_INIT,    // 应用选择(初始化)
        EMV_PROC_TO_READAPPDATA,    // 读应用数据
        EMV_PROC_TO_OFFLINEAUTH,    // 脱机数据验证
        EMV_PROC_TO_RESTRITCT,        // 处理限制
        EMV_PROC_TO_CV,                // 持卡人验证
        EMV_PROC_TO_RISKMANA,        // 终端风险管理
        EMV_PROC_TO_1GENAC,            // 第一次GAC数据
        EMV_PROC_TO_2GENAC,            // 第二次GAC数据
        EMV_PROC_CONTINUE            // 继续EMV流程
    }


    /**
     * 输入金额步骤
     */
    public enum TransReqAmt implements Serializable {
        /**
         * The ordinal is sent as the amount-entry step byte.
         */
        EMV_TRANS_REQAMT_NO,
        EMV_TRANS_REQAMT_APS,        // APS之后
        EMV_TRANS_REQAMT_DDA,        // DDA之后
        EMV_TRANS_REQAMT_RFPRECESS,    // RF之后
        EMV_TRANS_REQAMT_BFTRANS    // 交易之前
    }

    /**
     * 发送给PBOC的联机结果
     */
    public enum TransOnlineResult implements Serializable {
        /**
         * The ordinal is sent as the online-result byte; the default is ONLINEFAIL (0).
         */
        EMV_TRANS_ONLINEFAIL,
        EMV_TRANS_ONLINESUCC_ACCEPT,
        EMV_TRANS_ONLINESUCC_DENIAL,
        EMV_TRANS_ONLINESUCC_ISSREF,    // 发卡行参考
    }

    /**
     * 非接交易模式，pboc和qpboc
     */
    public enum RfTransId implements Serializable {
        /**
         * The ordinal is sent directly, e.g. ONLY_QPBOC is sent as 2.
         */
        KEEP_ORIGINAL,        // 保持原始设置
        ONLY_PBOC,            // 仅使用PBOC
        ONLY_QPBOC,            // 仅使用QPBOC
    }

}
