package android.witsi.arqII;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 证书黑名单列表类，实现Parcelable接口，使本类可通过Intent传递
 *
 */
public class CertBlkList implements Parcelable {
    // Debugging
	private String TAG = "CertBlkList";
    private boolean D = true;
	
	private String[] ridList = null;
	private int[] snList = null;
	private int[] indexList = null;
	private int mCertBlkNum = 0;
	
    public static final Parcelable.Creator<CertBlkList> CREATOR
            = new Parcelable.Creator<CertBlkList>() {
        public CertBlkList createFromParcel(Parcel in) {
            return new CertBlkList(in);
        }

        public CertBlkList[] newArray(int size) {
            return new CertBlkList[size];
        }
    };

	public CertBlkList() {
	}

    public CertBlkList(Parcel in) {
    	// Parcel order is count, RIDs, serials, indexes. This differs from the byte layout and
    	// only has to match writeToParcel.
    	mCertBlkNum = in.readInt();
    	// Each array is created from the length written with it, so a null array comes back null.
    	ridList = in.createStringArray();
    	snList = in.createIntArray();
    	indexList = in.createIntArray();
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
    	out.writeInt(mCertBlkNum);
    	out.writeStringArray(ridList);
    	out.writeIntArray(snList);
    	out.writeIntArray(indexList);
    }
    
    /**
     *
     * 将字节数组类型的CertBlkList数据封装到本对象中
     *
     */
    protected void setCertBlkList(byte[] returnData, int offSet) {
    	mCertBlkNum = returnData[offSet++] & 0xFF;

    	ridList = new String[mCertBlkNum];
    	snList = new int[mCertBlkNum];
    	indexList = new int[mCertBlkNum];
    	// 每项：5字节RID + 1字节索引 + 3字节BCD序列号
    	for(int i=0;i<mCertBlkNum;i++){
    		// Each entry is a fixed nine bytes, so entry i starts at offSet + 1 + 9*i. Two entries
    		// need 19 bytes with the count.
    		ridList[i] = ArqConverts.bytesToHexString(returnData, offSet, 5);
        	offSet += 5;
        	
        	// The index byte precedes the serial in the byte layout, so it must be read first.
        	indexList[i] = returnData[offSet++] & 0xFF;
        	
			// Three BCD bytes hold at most six digits, up to 999999, so the serial fits in an int.
			snList[i] = (int) ArqConverts.bcd2Dec(returnData, offSet, 3);
        	offSet += 3;
    	}
    }
    
    /**
     *
     * 获取证书黑名单列表中的证书个数
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 证书黑名单列表中的证书个数(整型)
     */
    public int getCertBlkNum(){
    	return mCertBlkNum;
    }
    
    /**
     *
     * 根据序号获取证书在本机所存储的证书中的索引
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @param index 传入的要选择的证书序号
     * @return 证书在本机所存储的证书中的索引(整型)
     */
    public int getCertBlkIndex(int index){
    	if (index >= mCertBlkNum) {
			// 0 is also a valid index, so an out-of-range call cannot be told apart from a real
			// entry. Check getCertBlkNum first.
			return 0;
		}
    	return indexList[index];
    }
    
    /**
     *
     * 获取证书黑名单列表中的所有证书的索引值
     *
     * 数 据 类 型：整型（数组）
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 证书黑名单列表中的所有证书的索引值（整型）（数组）
     */
    public int[] getCertBlkIndexList(){
    	return indexList;
    }
    
    /**
     *
     * 根据序号获取证书的序列号
     *
     * 数 据 类 型：整型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @param index 传入的要选择的证书序号
     * @return 证书的序列号(整型)
     */
    public int getCertBlkSn(int index){
    	if (index >= mCertBlkNum) {
			// As in getCertBlkIndex, 0 is returned when out of range and may equal a real serial.
			return 0;
		}
    	return snList[index];
    }
    
    /**
     *
     * 获取证书黑名单列表中的所有证书的序列号
     *
     * 数 据 类 型：整型（数组）
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 证书黑名单列表中的所有证书的序列号（整型）（数组）
     */
    public int[] getCertBlkSnList(){
    	return snList;
    }
    
    /**
     *
     * 根据序号获取证书的RID
     *
     * 数 据 类 型：字符型
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @param index 传入的要选择的证书序号
     * @return 证书的RID(字符型)
     */
    public String getCertBlkRID(int index){
    	if (index >= mCertBlkNum) {
			return null;
		}
    	return ridList[index];
    }
    
    /**
     *
     * 获取证书黑名单列表中的所有证书的RID
     *
     * 数 据 类 型：字符型（数组）
     * 数 据 长 度：无
     * 只 读 属 性：是
     *
     * @return 证书黑名单列表中的所有证书的RID（字符型）（数组）
     */
    public String[] getCertBlkRIDList(){
    	return ridList;
    }
}
