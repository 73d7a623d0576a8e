package android.witsi.arqII;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/**
 *
 * 对话框内容类，实现Parcelable接口，使本类可通过Intent传递
 *
 */
public class DialogContent implements Parcelable {
    // Debugging
	private String TAG = "CertBlkList";
    private boolean D = true;
    
	private String mTiTle = null;
	private String mMsg = null;
	private int mTimeOuts = 0;
	
	public static final Parcelable.Creator<DialogContent> CREATOR
            = new Parcelable.Creator<DialogContent>() {
        public DialogContent createFromParcel(Parcel in) {
            return new DialogContent(in);
        }

        public DialogContent[] newArray(int size) {
            return new DialogContent[size];
        }
    };

	public DialogContent() {
	}
    
	public DialogContent(Parcel in) {
		// Parcel order is title, message, timeout. The byte layout puts the timeout first; only
		// writeToParcel has to match this order.
		mTiTle = in.readString();
		mMsg = in.readString();
		mTimeOuts = in.readInt();
    }
	
    public int describeContents() {
        return 0;
    }
    
    /**
     *
     * 将本类中的成员写入到实现Parcel接口的对象中
     *
     */
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(mTiTle);
    	out.writeString(mMsg);
    	out.writeInt(mTimeOuts);
    }
    
    /**
     *
     * 将字节数组类型的DialogContent数据封装到本对象中
     *
     */
    protected void setDialogContent(byte[] returnData, int offSet) {
		// Layout: a timeout byte, then title and message, each with one unsigned length byte
		// before its GBK text.
		mTimeOuts = returnData[offSet++] & 0xFF;

		// 标题
		int mTiTleLen = returnData[offSet++] & 0xFF;
		try {
			// Title and message share one try block. An encoding failure on the title skips the
			// message, and both keep their previous values.
			mTiTle = new String(returnData, offSet, mTiTleLen, "GBK");
			// The offset must move past the title before the message length byte is read.
			offSet += mTiTleLen;

			// 正文
			int mMsgLen = returnData[offSet++] & 0xFF;
			mMsg = new String(returnData, offSet, mMsgLen, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
    
    /**
     *
     * 获取对话框中的标题
     *
     * 数 据 类 型：字符型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 对话框中的标题(字符型)
     */
    public String getDialogTitle() {
    	return mTiTle;
    }
    
    /**
     *
     * 获取对话框中的正文
     *
     * 数 据 类 型：字符型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 对话框中的正文(字符型)
     */
    public String getDialogMsg() {
    	return mMsg;
    }
    
    /**
     *
     * 获取超时
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 超时(整型)
     */
    public int getTimeouts() {
    	return mTimeOuts;
    }
}
