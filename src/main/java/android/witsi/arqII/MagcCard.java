/*
 * Holds the request parameters for a magnetic-stripe card read and the card data parsed from the
 * reply. Callers set the read flag, account mask, timeout, algorithm id and parameters, and PSAM
 * number, then getTransceiver packs them in a fixed order into an ArqSimpleTransceiver. Once a
 * reply frame is present, analyseTransceiver unpacks the account, expiry, Svr and three tracks
 * into this object's fields. The getters return those arrays directly, so before a successful
 * parse the account, expiry and Svr arrays are zero-filled and the tracks are null.
 */
package android.witsi.arqII;

import android.util.Log;

import java.io.Serializable;

public class MagcCard implements Serializable{
	private static final String TAG = "MagcCard";
	/**
	 * Upper bound on the algorithm parameter bytes kept by setAlgorithmPara; longer input is
	 * truncated to this length.
	 */
	private static final int ALGORITHM_PARAMETERS_MAXLEN = 1006;

	/**
	 * Fixed-size receive buffers (10, 4 and 3 bytes) that analyseTransceiver fills in place; the
	 * getters hand out these same arrays, so a later parse overwrites what callers already hold.
	 */
	private byte mAccount[] ;
	private byte mExpireDate[];
	private byte mSvr[];
	/**
	 * Each parse reallocates these to the reply's length byte, or sets them to null when that
	 * length is zero.
	 */
	private byte track1[];
	private byte track2[];
	private byte track3[];	

	private byte readFlag;
	/**
	 * Always 10 bytes and always sent whole; setMainAccountMask overwrites only a prefix.
	 */
	private byte mActMask[];
	private int mTimeout;
	private byte algID;
	private byte[] algParaBuf;

	private byte psamNo;
	public MagcCard(){
		readFlag = 0x07; // default
		mActMask = new byte[10]; //default
		mTimeout = 5000;
		algID = 0; //default
		algParaBuf = null;
		psamNo = 0;
		mAccount = new byte[10];
		mExpireDate = new byte[4]; 
		mSvr = new byte[3];  		
		track1 = null;
		track2 = null; 
		track3 = null;
	}
	
	public void setReadFlag(int flags){
		readFlag = (byte)(flags & 0xff);
	}
	
	/**
	 * Copies at most 10 bytes into the existing mask. A shorter array replaces only a prefix, so a
	 * 4-byte mask changes bytes 0..3 and keeps 4..9. Null leaves the mask unchanged.
	 */
	public void setMainAccountMask(byte actmask[]) {
		int len;

		if(actmask == null) {
			Log.e(TAG, "use default mask.");
			return;
		}
		if(actmask.length <= 10)
			len = actmask.length;
		else
			len = 10;
		
		for(int i=0; i<len; i++) {
			mActMask[i] = actmask[i];	
		}
	}

	/**
	 * Zero or negative values fall back to 5000. getTransceiver passes the value to
	 * appendParameterDec2Bcd with width 4.
	 */
	public void setTimeout(int timeout){
		if(timeout > 0)
			mTimeout = timeout;
		else
			mTimeout = 5000; //default timeout.		
	}

	public int getTimeout(){
		return mTimeout;
	}
	public void setAlgorithmId(int id) {
		algID = (byte)(id & 0xff);
	}
	
	/**
	 * Null clears the parameters. Otherwise the bytes are copied into a fresh array, truncated to
	 * 1006: a 1200-byte input keeps its first 1006 bytes.
	 */
	public void setAlgorithmPara(byte buf[]) {
		int len;

		if ( buf == null ) {
			algParaBuf = null;
			return;
		}
		if(buf.length <= ALGORITHM_PARAMETERS_MAXLEN)
			len = buf.length;
		else
			len = ALGORITHM_PARAMETERS_MAXLEN;

		algParaBuf = new byte[len];
		for(int i=0; i<len; i++) {
			algParaBuf[i] = buf[i];	
		}
	}
	public void setPsamNo(int no) {
		psamNo = (byte)(no & 0xff);
	}


	/*
	 * Function:get the byte array data for send out.
	 * format is fixed, it sent to PINPAD.
	 */
	public ArqSimpleTransceiver getTransceiver(){
		// The order below is the frame layout: read flag, 10-byte mask, timeout (width 4),
		// algorithm id, parameter length (width 2), parameter bytes, PSAM number. Reordering
		// changes what the receiving side reads.
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.appendParameter(readFlag);
		trans.appendParameter(mActMask, 10);
		trans.appendParameterDec2Bcd(mTimeout, 4);
		trans.appendParameter(algID);
		// Even with no parameters a zero length is still written, so the PSAM number keeps its
		// place right after the length field.
		if(algParaBuf == null || algParaBuf.length <= 0) {
			trans.appendParameterDec2Bcd(0, 2);
		}
		else {
			trans.appendParameterDec2Bcd(algParaBuf.length, 2);
			trans.appendParameter(algParaBuf, algParaBuf.length);
		}
		trans.appendParameter(psamNo);
		return trans;
	}

	/*
	 * Function:set the byte array data received from PINPAD Transceiver
	 * notice: 	return value:
	 * 				-1 : the data has not received at all.
	 *				-2 : programme error.
	 *				 0 : no error.
	 */
	public int analyseTransceiver(ArqSimpleTransceiver trans){
		int length;
		byte[] StatusWord = new byte[1];
		byte[] tmpdata = new byte[1];
		// Reply layout: byte 0 status, bytes 1..10 account, 11..14 expiry, 15..17 Svr, then three
		// tracks, each preceded by a one-byte length.
		int offsetcursor = 0;
		
		if(trans == null) {
			Log.e(TAG,"Bad argument. trans == null.");
			return -2;
		}
		
		
		// If not even the status byte can be read, no reply is stored, and -1 is returned before
		// any field is touched.
		if(1 != trans.getFrameData(StatusWord, offsetcursor, 1)) {
			Log.e(TAG, "MagcRead need to call first and have 0 return.");
			return -1;
		}
		offsetcursor += 1;
		trans.getFrameData(mAccount, offsetcursor, 10);
		offsetcursor += 10;
		trans.getFrameData(mExpireDate, offsetcursor, 4);
		offsetcursor += 4;
		trans.getFrameData(mSvr, offsetcursor, 3);
		offsetcursor += 3;
		// The post-increment consumes the length byte. A length of 0x25 makes track1 37 bytes, and
		// the cursor moves 38 in total.
		trans.getFrameData(tmpdata, offsetcursor++, 1);
		// Masking reads the length as unsigned, 0..255.
		length = tmpdata[0] & 0xff;
		if ( length > 0 ) {
			track1 = new byte[length];
			trans.getFrameData(track1, offsetcursor, length);
			offsetcursor +=  length;
		}
		else {
			track1 = null;
		}
		
		trans.getFrameData(tmpdata, offsetcursor++, 1);
		length = tmpdata[0] & 0xff;
		if ( length > 0 ) {
			track2 = new byte[length];
			trans.getFrameData(track2, offsetcursor, length);
			offsetcursor +=  length;
		}
		else {
			track2 = null;
		}
		
		trans.getFrameData(tmpdata, offsetcursor++, 1);
		length = tmpdata[0] & 0xff;
		// track3 is the last field, so the cursor is not advanced after it.
		if ( length > 0 ) {
			track3 = new byte[length];
			trans.getFrameData(track3, offsetcursor, length);
		}
		else {
			track3 = null;
		}
		return 0;				
	}
	public byte[] getExpireDate() {
		return mExpireDate;
	}
	public byte[] getSvr() {
		return mSvr;
	}
	public byte[] getTrack1Data() {
		return track1;
	}
	public byte[] getTrack2Data() {
		return track2;
	}
	public byte[] getTrack3Data() {
		return track3;
	}
	public byte[] getMainAccount() {
		return mAccount;
	}

}
