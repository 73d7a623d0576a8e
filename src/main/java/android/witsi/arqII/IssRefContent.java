/*
 * Holds issuer-reference data: a PAN string and a timeout. setIssRefContent fills both from a
 * frame, and the Parcelable methods copy them in the same order that the Parcel constructor reads
 * them.
 */
package android.witsi.arqII;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/**
 * 发卡行参考参数类
 */
public class IssRefContent implements Parcelable {
    private String TAG = "CertBlkList";
    private boolean D = true;

    private String mPan = null;
    private int mTimeOuts = 0;

    public IssRefContent() {
    }

    public IssRefContent(Parcel in) {
        mPan = in.readString();
        mTimeOuts = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPan);
        dest.writeInt(mTimeOuts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IssRefContent> CREATOR = new Creator<IssRefContent>() {
        @Override
        public IssRefContent createFromParcel(Parcel in) {
            return new IssRefContent(in);
        }

        @Override
        public IssRefContent[] newArray(int size) {
            return new IssRefContent[size];
        }
    };

    /**
     * The frame is one unsigned timeout byte, one unsigned length byte, then that many GBK bytes
     * for the PAN. For example, 0x1E 0x04 followed by four bytes gives a timeout of 30 and a PAN
     * decoded from those four bytes. If GBK is unsupported, mPan keeps its previous value.
     */
    protected void setIssRefContent(byte[] data, int offset) {
        int index = offset;
        mTimeOuts = data[index++]& 0x0FF;
        int len = data[index++]& 0x0FF;
        try {
            mPan = new String(data, index, len, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public String getPan() {
        return this.mPan;
    }

    public int getTimeouts() {
        return this.mTimeOuts;
    }

}
