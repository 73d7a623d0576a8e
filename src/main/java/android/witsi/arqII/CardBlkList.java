package android.witsi.arqII;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 卡黑名单列表类，实现Parcelable接口，使本类可通过Intent传递
 *
 */
public class CardBlkList implements Parcelable {
    // Debugging
	private String TAG = "CardBlkList";
    private boolean D = true;
	
    private String[] cardNoList = null;
    private int mCardBlkNum = 0;
    
	public static final Parcelable.Creator<CardBlkList> CREATOR
            = new Parcelable.Creator<CardBlkList>() {
        public CardBlkList createFromParcel(Parcel in) {
            return new CardBlkList(in);
        }

        public CardBlkList[] newArray(int size) {
            return new CardBlkList[size];
        }
    };

	public CardBlkList() {
	}

	public CardBlkList(Parcel in) {
		mCardBlkNum = in.readInt();
		// The count is read first. The array is created from the length written with it, which
		// is -1 for a null array and gives null back. The order matches writeToParcel.
		cardNoList = in.createStringArray();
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
    	out.writeInt(mCardBlkNum);
    	out.writeStringArray(cardNoList);
    }
    
    /**
     *
     * 将字节数组类型的CardBlkList数据封装到本对象中
     *
     */
    protected void setCardBlkList(byte[] returnData, int offSet) {
    	// One unsigned count byte limits the list to 255 numbers.
    	mCardBlkNum = returnData[offSet++] & 0xFF;

    	cardNoList = new String[mCardBlkNum];
    	for(int i=0;i<mCardBlkNum;i++){
    		// Entries vary in length: a length byte, then that many raw bytes rendered as hex. A
    		// length of 8 moves the next entry 9 bytes on.
    		int cardNoLen = returnData[offSet++] & 0xFF;
			
			cardNoList[i] = ArqConverts.bytesToHexString(returnData, offSet,
					cardNoLen); // 解析黑名单号码
			offSet += cardNoLen;
    	}
    }
    
    /**
     *
     * 获取卡黑名单列表中的卡黑名单号码个数
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 卡黑名单号码个数(整型)
     */
	public int getCardBlkNum(){
    	return mCardBlkNum;
    }
    
    /**
     *
     * 根据序号获取某一个卡黑名单号码
     *
     * 数 据 类 型：字符串型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @param index 传入的要获取的卡黑名单号码的序号
     * @return 卡黑名单号码(字符串型)
     */
    public String getCardBlkCardNo(int index){
    	// Out-of-range positions return null.
    	if (index >= mCardBlkNum) {
			return null;
		}
    	
    	return cardNoList[index];
    }
    
    /**
     *
     * 获取卡黑名单列表中的所有卡黑名单号码
     *
     * 数 据 类 型：字符串型（数组）
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 卡黑名单号码(字符串型)(数组)
     */
    public String[] getCardBlkCardNoList(){
    	return cardNoList;
    }
}
