/*
 * Holds PIN-entry request parameters plus screen coordinates X and Y, with an int timeout.
 * outParam writes X, Y, type, timeout, limit and PAN length, each one byte, followed by the PAN
 * bytes; no PSAM number is sent.
 */
package android.witsi.arqII;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class PinInput_II implements Serializable{
	private static final String TAG = "PinInput_II";

	private int mX ;
	private int mY;
	private int mType;
	private	int mTimeout;
	private byte mLimitLen;
	private byte mPanLen;
	private byte[] mPan;

	public PinInput_II() {
		mX = 0;
		mY = 0;
		mType = 0;
		mTimeout = 60;
		mLimitLen = 12;
		mPanLen = 0;
	}
	public void setX(int x) {
		mX = x;
	}
	public void setY(int y) {
		mY = y;
	}
	public void setType(int type) {
		mType = type;
	}
	public void setTimeOutS(int timeout) {
		mTimeout = timeout;
	}
	public int getTimeOutS(){
		return mTimeout;
	}
	public int setLimitLen(byte len) {
		if(len < 4 || len > 12)
			return -1;
		
		mLimitLen = len;
		return 0;
	}
	/**
	 * Null keeps any previous PAN; the PAN is GBK-encoded.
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
	 * Writes 6 header bytes and then the PAN, returning the total; a 16-byte PAN gives 22. out
	 * must have room from offset.
	 */
	protected int outParam(byte out[], int offset){
		int ofs = offset;
		out[ofs++] = (byte)(mX & 0xff);
		out[ofs++] = (byte)(mY & 0xff);
		out[ofs++] = (byte)(mType & 0xff);
		// The timeout must fit one byte, so anything above 255 is clamped: 300 is sent as 255.
		if ( mTimeout > 255) {
			out[ofs++] = (byte)(0xff);
		}
		else {
			out[ofs++] = (byte)(mTimeout & 0xff);
		}
		out[ofs++] = (byte)(mLimitLen & 0xff);
		out[ofs++] = (byte)(mPanLen & 0xff);
		if(mPanLen > 0) {
			System.arraycopy(mPan, 0, out, ofs, mPanLen);
			ofs += mPanLen;
		}
		return ofs-offset;
	}
}
