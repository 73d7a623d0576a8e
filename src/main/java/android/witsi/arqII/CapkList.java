package android.witsi.arqII;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 公钥列表类，实现Parcelable接口，使本类可通过Intent传递
 *
 */
public class CapkList implements Parcelable {
    // Debugging
	private String TAG = "capkList";
    private boolean D = true;

	private String[] ridList = null;
	private int[] indexList = null;
	private int mcakptNum = 0;
	
	public static final Parcelable.Creator<CapkList> CREATOR
            = new Parcelable.Creator<CapkList>() {
        public CapkList createFromParcel(Parcel in) {
            return new CapkList(in);
        }

        public CapkList[] newArray(int size) {
            return new CapkList[size];
        }
    };
	
	public CapkList() {
	}
	
	public CapkList(Parcel in) {
    	// The count comes first. Each array is created from the length written with it, which is
    	// -1 for a null array and gives null back. The order matches writeToParcel.
    	mcakptNum = in.readInt();
    	ridList = in.createStringArray();
    	indexList = in.createIntArray();
    }
	
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel out, int flags) {
    	out.writeInt(mcakptNum);
    	out.writeStringArray(ridList);
    	out.writeIntArray(indexList);
    }
    
    /**
     *
     * 将字节数组类型的CapkList数据封装到本对象中
     *
     */
    protected void setCapkList(byte[] returnData, int offSet) {
    	// There is one unsigned count byte, so the list holds at most 255 keys.
    	mcakptNum = returnData[offSet++] & 0xFF;
    	
    	ridList = new String[mcakptNum];
    	indexList = new int[mcakptNum];
    	// 每项：5字节RID + 1字节索引
    	for(int i=0;i<mcakptNum;i++){
    		// Entries are a fixed six bytes, so entry i starts at offSet + 1 + 6*i. Two keys
    		// occupy 13 bytes including the count.
    		ridList[i] = ArqConverts.bytesToHexString(returnData, offSet, 5);
        	offSet += 5;
        	
        	indexList[i] = returnData[offSet++] & 0xFF;
    	}
    }
    
    /**
     *
     * 获取公钥列表中的公钥个数
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 公钥列表中的公钥个数(整型)
     */
    public int getCapkNum(){
    	return mcakptNum;
    }

    /**
     *
     * 根据序号获取公钥的RID
     *
     * 数 据 类 型：字符串型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @param index 传入的要选择的公钥的序号
     * @return 公钥的RID(字符型)
     */
    public String getCapkRid(int index){
    	if (index >= mcakptNum) {
    	    // Out-of-range positions return null instead of throwing.
    	    return null;	
    	}
    	
    	return ridList[index];
    }
    
    /**
     *
     * 获取公钥列表中的所有公钥的RID
     *
     * 数 据 类 型：字符串型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 公钥列表中的所有公钥的RID(字符型数组)
     */
    public String[] getCapkRidList(){
    	return ridList;
    }
    
    /**
     *
     * 根据序号获取公钥的索引id
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @param index 传入的要选择的公钥的序号
     * @return 公钥的索引id(整型)
     */
    public int getCapkId(int index){
    	if (index >= mcakptNum) {
    	    // Index bytes are 0 to 255, so -1 cannot collide with a real index.
    	    return -1;	
    	}
    	
    	return indexList[index];
    }
    
    /**
     *
     * 获取公钥列表中的所有公钥的id
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 公钥列表中的所有公钥的id(整型数组)
     */
    public int[] getCapkIdList(){
    	return indexList;
    }
}
