package android.witsi.arqII;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/**
 *
 * 应用列表类，实现Parcelable接口，使本类可通过Intent传递
 *
 */
public class CandidateList implements Parcelable {
    // Debugging
	private String TAG = "CandidateList";
    private boolean D = true;
	
    private int mTimeOut = 0;
    private int mTimes = 0;
    private int mNum = 0;
    private String[] mCandidateList = null;

    public static final Parcelable.Creator<CandidateList> CREATOR
            = new Parcelable.Creator<CandidateList>() {
        public CandidateList createFromParcel(Parcel in) {
            return new CandidateList(in);
        }

        public CandidateList[] newArray(int size) {
            return new CandidateList[size];
        }
    };

    public CandidateList() {
    }

    public CandidateList(Parcel in) {
    	// Read order must mirror writeToParcel: timeout, tries, count, then the names.
    	mTimeOut = in.readInt();
    	mTimes = in.readInt();
    	mNum = in.readInt();
    	
    	// The array is created from the length written with it, which is -1 for a null
    	// array and gives null back.
    	mCandidateList = in.createStringArray();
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
    	out.writeInt(mTimeOut);
    	out.writeInt(mTimes);
    	out.writeInt(mNum);
    	
    	out.writeStringArray(mCandidateList);
    }
    
    /**
     *
     * 将字节数组类型的CandidateList数据封装到本对象中
     *
     */
    protected void setCandidateListList(byte[] returnData, int offSet) {
    	// 超时
    	mTimeOut = returnData[offSet++] & 0xFF;
    	
    	// 输入尝试次数
    	mTimes = returnData[offSet++] & 0xFF;
    	
    	// 候选项数目
    	mNum = returnData[offSet++] & 0xFF;
    	
    	// Each header field is one unsigned byte, so the count runs 0 to 255. A count of 0 gives
    	// an empty array, not null.
    	mCandidateList = new String[mNum];
    	
    	// 候选项列表
		for (int i = 0; i < mNum; i++) {
			// Each name has its own unsigned length byte. For example, 04 followed by four GBK
			// bytes puts the next entry five bytes later.
			int appNameLen = returnData[offSet++] & 0xFF;
			
			String tempStr = null;
			try {
				tempStr = new String(returnData, offSet, appNameLen, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} // 解析候选名称
			mCandidateList[i] = tempStr;
			// The offset advances even when decoding failed and the entry is null, which keeps
			// later entries aligned.
			offSet += appNameLen;
		}
    }
    
    /**
     *
     * 获取候选列表中的超时设置
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 超时设置(整型)
     */
    public int getTimeOuts(){
    	return mTimeOut;
    }
    
    /**
     *
     * 获取候选列表中的输入尝试次数
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 输入尝试次数(整型)
     */
    public int getOperTimes(){
    	return mTimes;
    }
    
    /**
     *
     * 获取候选列表中的候选项数量
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 候选项数量(整型)
     */
    public int getCandidateNum(){
    	return mNum;
    }
    
    /**
     *
     * 获取候选列表
     *
     * 数 据 类 型：字符串型(数组)
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 候选列表(字符串型数组)
     */
    public String[] getCandidateList(){
    	// This returns the internal array itself, so changes made by the caller affect this
    	// object.
    	return mCandidateList;
    }
    
    /**
     *
     * 根据候选项序号获取具体的候选项内容
     *
     * 数 据 类 型：字符串型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @param index 传入的要选择的候选项的序号
     * @return 候选项内容(即候选名称列表中的一项)(字符型)，序号越界时返回null
     */
    public String getCandidateName(int index){
    	if (mNum <= index) {
			return null;
		}
    	return mCandidateList[index];
    }
}
