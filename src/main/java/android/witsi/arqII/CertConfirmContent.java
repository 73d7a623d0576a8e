package android.witsi.arqII;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/**
 *
 * 证件类型类，实现Parcelable接口，使本类可通过Intent传递
 *
 */
public class CertConfirmContent implements Parcelable {
    // Debugging
	private String TAG = "CertBlkList";
    private boolean D = true;
    
    private int mTimeOuts = 0;
    private String mCertType = null;
    private String mCertNo = null;
    
    public static final Parcelable.Creator<CertConfirmContent> CREATOR
            = new Parcelable.Creator<CertConfirmContent>() {
        public CertConfirmContent createFromParcel(Parcel in) {
            return new CertConfirmContent(in);
        }

        public CertConfirmContent[] newArray(int size) {
            return new CertConfirmContent[size];
        }
    };

	public CertConfirmContent() {
	}
    
	public CertConfirmContent(Parcel in) {
    	// Read order matches writeToParcel: timeout, type name, number.
    	mTimeOuts = in.readInt();
    	mCertType = in.readString();
    	mCertNo = in.readString();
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
    	out.writeInt(mTimeOuts);
    	out.writeString(mCertType);
    	out.writeString(mCertNo);
    }
    
    /**
     *
     * 将字节数组类型的CertConfirmContent数据封装到本对象中
     *
     */
    protected void setCertConfirmContent(byte[] returnData, int offSet) {
    	mTimeOuts = returnData[offSet++] & 0xFF;

    	// The type code is kept only as its display name, so the raw code is lost after parsing.
    	mCertType = getCertType(returnData[offSet++] & 0xFF);
    	
    	// The number is preceded by one unsigned length byte, so it holds at most 255 bytes.
    	int mCertNoLen = returnData[offSet++] & 0xFF;
		
		try {
			// If GBK is unavailable the assignment is skipped, and mCertNo keeps its previous
			// value, which is null on a fresh object.
			mCertNo = new String(returnData, offSet, mCertNoLen, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} // 解析证件号码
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
    public int getTimeOut() {
    	return mTimeOuts;
    }
    
    /**
     *
     * 获取证件类型
     *
     * 数 据 类 型：字符型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 证件类型(字符型)
     */
    public String getCertType() {
    	return mCertType;
    }
    
    /**
     *
     * 获取证件号码
     *
     * 数 据 类 型：字符型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 证件号码(字符型)
     */
    public String getCertNo() {
    	return mCertNo;
    }
    
    /**
     * 
     * 根据证件类型的index获取证件类型名字
     * @param index 证件类型的index
     * @return 证件类型名字
     */
    private String getCertType(int index) {
    	// Codes 0 to 5 map to names. Code 5 and every unknown code share "其他", so they cannot be
    	// told apart afterwards.
    	switch (index) {
		case 0:
			return "身份证";
		case 1:
			return "军官证";
		case 2:
			return "护照";
		case 3:
			return "入境证";
		case 4:
			return "临时身份证";
		case 5:
			return "其他";
		default:
			return "其他";
		}
    }
}
