package android.witsi.arqII;

import java.io.Serializable;

/**
 * Amount entry request parameters, written out in order by outParam.
 */
public class AmtInput implements Serializable {

	private byte mTimeout = 0x60;
	private byte mLimitLen = 12;

	public void setTimeOutS(byte timeout) {
		mTimeout = timeout;
	}

	public void setLimitLen(byte len) {
		mLimitLen = len;
	}

	/**
	 * Writes timeout then the digit limit. Returns the bytes written.
	 */
	protected int outParam(byte out[], int offset) {
		out[offset] = mTimeout;
		out[offset + 1] = mLimitLen;
		return 2;
	}
}
