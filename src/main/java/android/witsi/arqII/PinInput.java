/*
 * Holds PIN-entry request parameters and writes them into a caller's buffer through outParam:
 * type, timeout, length limit, PSAM number, then a length-prefixed PAN. Only setLimitLen validates
 * its input.
 */
package android.witsi.arqII;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class PinInput implements Serializable{
	private static final String TAG = "PinInput";

	private int mType;
	private	byte mTimeout;
	private byte mLimitLen;
	private byte mPsamNo;
	private byte mPanLen;
	private byte[] mPan;

	public PinInput() {
		mType = 0;
		// The timeout is kept and sent as a single raw byte.
		mTimeout = 0x60;
		mLimitLen = 12;
		mPsamNo = 0;
		mPanLen = 0;
	}
	public void setType(int type) {
		mType = type;
	}
	public int getType(){
		return mType;
	}
	public void setTimeOutS(byte timeout) {
		mTimeout = timeout;
	}
	public byte getTimeOutS(){
		return mTimeout;
	}
	/**
	 * Accepts only 4..12; other values return -1 and keep the current limit.
	 */
	public int setLimitLen(byte len) {
		if(len < 4 || len > 12)
			return -1;
		
		mLimitLen = len;
		return 0;
	}
	public byte getLimitLen(){
		return mLimitLen;
	}
	public void setPsamNo(int no) {
		mPsamNo = (byte)(no & 0xff);
	}
	
	/**
	 * Null keeps any previous PAN. The PAN is encoded as GBK and its length stored in one byte.
	 */
	public void setPan(String pan) {
 		if(pan != null) {				
			try {
				mPan =  pan.getBytes("GBK");
			} 
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}  
			mPanLen = (byte)(mPan.length&0xff);
		}
	}
	/**
	 * Writes 5 header bytes and then the PAN, returning the bytes written; a 16-byte PAN gives 21.
	 * out must have that much room from offset.
	 */
	protected int outParam(byte out[], int offset){
		int ofs = offset;
		out[ofs++] = (byte)(mType & 0xff);
		out[ofs++] = mTimeout;
		out[ofs++] = mLimitLen;
		out[ofs++] = mPsamNo;
		out[ofs++] = mPanLen;
		// Without a PAN the length byte is 0 and nothing follows it.
		if(mPanLen > 0) {
			System.arraycopy(mPan, 0, out, ofs, mPanLen);
			ofs += mPanLen;
		}
		return ofs-offset;
	}
}
