package android.witsi.arqII;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public abstract class ArqTransceiver extends ByteArrayOutputStream {

	private static final int BUFFER_LEN_DEFAULT = 1028;
	private static final String TAG = "ArqTransceiver";
	private byte[] arqbuf = new byte[BUFFER_LEN_DEFAULT];
	
	private boolean	mRetFrameReceived = false;
	private int mTimeOut = 3000;

    /**
     * Construct a transceiver
     */
    public ArqTransceiver() {
    	super();
    }

    /**
     * Construct a transceiver with send buffer size 
     * @param capability
     */
    public ArqTransceiver(int capability) {
    	super(capability);
    }

    /**
     * Build send package data from the appended parameters
     * @param type 	message type
     * @param code	message code
     * @return
     * 			byte array on success<br>
     * 			null on parameter error;
     */
    public abstract byte[] buildSendPackage(byte type, byte code);
    
	/**
	 * Append one byte parameter
	 * @param one
	 */
	public void appendParameter(byte one) {
		super.write(one);
	}

	/**
	 * Append two byte parameter
	 * @param two	short value
	 */
	public void appendParameter(short two) {
		super.write(new byte[]{(byte) (two >> 8), (byte) two}, 0, 2 );
	}	
	
	/**
	 * Append four byte parameter
	 * @param four	int value
	 */
	public void appendParameter(int four) {
		super.write(new byte[]{(byte) (four >> 24), (byte) (four >> 16), (byte) (four >> 8), (byte) four}, 0, 4 );
	}
	
	/**
	 * Convert a decimal value to BCD code and then append
	 * @param value		The value to be converted
	 * @param size		The result of BCD byte length, smaller it is, likely to get a error result.
	 */	
	public void appendParameterDec2Bcd(int value, int size) {
		byte[] result = new byte[size];
		
		ArqConverts.dec2Bcd(value, result, size);
		super.write(result, 0, size);
	}	
	
	/**
	 * Append a string
	 * @param one
	 */
	public void appendParameter(String one) {
		
		byte[] data = null;
		try {
			data = one.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Unsupported character set");
		}
		
		if (data == null) {
			return;
		}

		super.write(data, 0, data.length);
	}

	/**
	 * Append a string, coded by given charset name
	 * @param one
	 */
	public void appendParameter(String one, String charset) {
		
		byte[] data = null;
		try {
			data = one.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Unsupported character set");
		}
		
		if (data == null) {
			return;
		}

		super.write(data, 0, data.length);
	}
	
	/**
	 * @param one
	 * @param len 	length of byte array, less it is, shorter it will be
	 */
	public void appendParameter(byte[] one, int len) {

		if (one.length < len) {
			Log.e(TAG, "out of array boundary!");
			return;
		}
		super.write(one, 0, len);
	}

	public void setArqTimeOut(int timeOut) {
		if (timeOut >= 0) {
			this.mTimeOut = timeOut;
		}
	}
	
	public void setArqTimeOut() {
		this.mTimeOut = 3000;
	}

	public int getArqTimeOut() {
		return this.mTimeOut;
	}
	
	public void setReceiveFlag(boolean mRetFrameReceived) {
		this.mRetFrameReceived = mRetFrameReceived;
	}

	public boolean getReceiveFlag() {
		return this.mRetFrameReceived;
	}

	public int getFrameDataLen() {
		
		if (mRetFrameReceived) {
			byte[] temp = new byte[2];
			temp[0] = arqbuf[2];
			temp[1] = arqbuf[3];
			int retFrameDataLen = (int) ArqConverts.bcd2Dec(temp, 2) - 2;
			return retFrameDataLen;
		} else
			return 0;
	}
	
	public short getFrameRespond() {
		
		if (mRetFrameReceived) {
			short temp0 = (short)((arqbuf[4] & 0xFF) << 8);
			short temp1 = (short)(arqbuf[5] & 0xFF);
			return (short)(temp0 | temp1);		
		} else
			return -1;
	}	
	
	public int check83TypeRespond() {
		int temp = 0x83;
		int return_value = 0;
		if (mRetFrameReceived) {
			if (arqbuf[4] != (byte)temp)
				return_value = 0;
			else
				return_value = -(3*1000 + (arqbuf[5] & 0xFF));
		}
		return return_value;
	}
	
	public int check50TypeRespond() {
		int return_value = 0;
		int temp = 80;
		if (mRetFrameReceived) {
			if (arqbuf[4] != (byte)temp)
				return_value = 0;
			else
				return_value = -(5*1000 + (arqbuf[5] & 0xFF));
		}
		return return_value;
	}
	/**
	 * Get the receive frame data
	 * @param retBuf	
	 * @param offset	offset of data in frame data area
	 * @param len		data length required
	 * @return If not receive frame, -1 will return. <br> -2 if the buffer or the requested range is invalid. <br> Otherwise data length return
	 */
	public int getFrameData(byte[] retBuf, int offset, int len) {
		
		if (retBuf.length < len) {
			Log.e(TAG, "msg buffer not enought for data");
			return -2;
		}

		if ( mRetFrameReceived) {
			if (offset + len > getFrameDataLen()) {
				Log.e(TAG, "request data len is out of receive data area");
				return -2;
			}
			
			System.arraycopy(arqbuf, 6 + offset, retBuf, 0, len);
			return len;
			
		} else
			return -1;
	}
	
	public byte[] getTransceiverBuffer() {
		return this.arqbuf;
	}		

}
