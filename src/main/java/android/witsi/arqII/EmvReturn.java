/*
 * Carries the result of an EMV step back to the caller. inEmvReturn fills the fields by parsing a
 * response frame, and the getters expose them. The Parcelable methods copy the fields across
 * processes in a fixed order, which the Parcel constructor reads back the same way. Before any
 * parse, mResult is -1 and mTransRet is 0.
 */
package android.witsi.arqII;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EMV回复类
 */
public class EmvReturn implements Parcelable {
    private String TAG = EmvReturn.class.getSimpleName();
    private boolean D = true;

    private int mTransRet = 0;// 流程处理结果
    private int mResult = -1;// 返回结果
    private boolean mAdviceReq = false;// 是否要求通知
    private boolean mForceAccept = false;// 是否强制接受

    private boolean mSignatureReq = false;// 是否要求签名
    private boolean mPinExist = false;// 是否存在密码
    private byte[] mPin = new byte[8];// 密码数据

    private int mIssSresLen = 0;// 返回发卡行脚本结果长度
    private byte[] mIssSresRes = new byte[512];// 返回发卡行脚本结果

    public EmvReturn() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. readByteArray fills the existing 8-byte and
     * 512-byte arrays, so the arrays that were written must have those same lengths.
     */
    public EmvReturn(Parcel in) {
        boolean[] tmp = new boolean[4];

        mTransRet = in.readInt();
        mResult = in.readInt();
        in.readBooleanArray(tmp);
        mAdviceReq = tmp[0];
        mForceAccept = tmp[1];
        mSignatureReq = tmp[2];
        mPinExist = tmp[3];
        in.readByteArray(mPin);
        mIssSresLen = in.readInt();
        in.readByteArray(mIssSresRes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean[] tmp = new boolean[]{mAdviceReq, mForceAccept, mSignatureReq, mPinExist};

        dest.writeInt(mTransRet);
        dest.writeInt(mResult);
        dest.writeBooleanArray(tmp);
        dest.writeByteArray(mPin);
        dest.writeInt(mIssSresLen);
        dest.writeByteArray(mIssSresRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmvReturn> CREATOR = new Creator<EmvReturn>() {
        @Override
        public EmvReturn createFromParcel(Parcel in) {
            return new EmvReturn(in);
        }

        @Override
        public EmvReturn[] newArray(int size) {
            return new EmvReturn[size];
        }
    };

    public int getTransRet() {
        return mTransRet;
    }

    public int getResult() {
        return mResult;
    }

    public boolean isAdviceReq() {
        return this.mAdviceReq;
    }

    public boolean isForceAccept() {
        return this.mForceAccept;
    }

    public boolean isSignatureReq() {
        return this.mSignatureReq;
    }

    public boolean isPinExist() {
        return this.mPinExist;
    }

    public byte[] getPin() {
        // Returns the internal array; it holds data only when isPinExist is true.
        return this.mPin;
    }

    public int getIssSresLen() {
        return this.mIssSresLen;
    }

    public byte[] getIssSresRes() {
        return this.mIssSresRes;
    }

    /**
     * The frame is two zero bytes, then two 4-byte BCD numbers offset by 10000, then four flag
     * bytes. Eight PIN bytes follow only when the PIN flag is set, then a 2-byte BCD script-result
     * length and its bytes. Returns the number of bytes consumed, or 0 with mTransRet set to -1 on
     * a bad header or length.
     */
    protected int inEmvReturn(byte[] data, int offset) {
        int index = offset;

        if(data[index] == 0x00 && data[index+1] == 0x00){
            index += 2;
        }else{mTransRet = -1;return 0;}
        // Subtracting 10000 lets the BCD field carry negative codes: 9999 gives -1 and 10000 gives
        // 0.
        mTransRet = (int) ArqConverts.bcd2Dec(data,index,4) - 10000; index += 4;
        mResult = (int) ArqConverts.bcd2Dec(data,index,4) - 10000; index += 4;
        mAdviceReq = toBoolean(data[index++]);
        mForceAccept = toBoolean(data[index++]);

        mSignatureReq = toBoolean(data[index++]);
        mPinExist = toBoolean(data[index++]);
        if (mPinExist == true) {
            // 说明用户输入过密码
            System.arraycopy(data, index, mPin, 0, mPin.length);
            index += mPin.length;
        }

        mIssSresLen = (int) ArqConverts.bcd2Dec(data, index, 2);
        index += 2;
        // Rejects a length above 512 or beyond the data left; fields parsed before this point stay
        // set.
        if (mIssSresLen < 0 || mIssSresLen > mIssSresRes.length
                || mIssSresLen > data.length - index) {
            mIssSresLen = 0;
            mTransRet = -1;
            return 0;
        }
        if (mIssSresLen > 0) {
            System.arraycopy(data, index, mIssSresRes,0,mIssSresLen);
            index += mIssSresLen;
        }
        return index - offset;

    }

    /**
     * Java bytes are signed, so only 0x01 to 0x7F count as true, and 0x80 to 0xFF read as false.
     */
    private boolean toBoolean(byte in) {
        return in>0  ? true : false;
    }

}
