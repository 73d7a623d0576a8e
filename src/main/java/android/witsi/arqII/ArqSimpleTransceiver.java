/*
 * Builds an outgoing simple-format frame inside the inherited fixed buffer: type byte, code byte,
 * a two-byte BCD count of the appended parameter bytes, then those bytes.
 */
package android.witsi.arqII;

import android.util.Log;

public class ArqSimpleTransceiver extends ArqTransceiver {

	private static final String TAG = "ArqSimpleTransceiver";
	
	public ArqSimpleTransceiver() {
		super();
	}

	/**
	 * Build a simple format ARQ message packet. 
	 */
	public byte[] buildSendPackage(byte type, byte code) {

		byte[] transceiverBuffer = getTransceiverBuffer();
		transceiverBuffer[0] = type;
		transceiverBuffer[1] = code;

		byte[] bytes = this.toByteArray();
		int dataLen = ((bytes == null) ? 0 : bytes.length);
		if (dataLen > ArqServerFunction.FRAME_DATALEN_MAX) {
			Log.e(TAG, "Send Package Data Length must <= 1024; len = " + dataLen);
			return null;
		}

		byte[] dataLenArray = new byte[2];
		// The length goes on the wire as BCD digits, not as a binary count.
		ArqConverts.dec2Bcd(dataLen, dataLenArray, 2);
		
		transceiverBuffer[2] = dataLenArray[0];
		transceiverBuffer[3] = dataLenArray[1];
		
		// Payload follows the 4-byte header (type, code, BCD length)
		for (int i = 0; i < dataLen; i++) {
			transceiverBuffer[4 + i] = bytes[i];
		}

		// The full fixed-size buffer is returned, not trimmed to 4 + dataLen, so the length field
		// marks where the frame ends.
		return transceiverBuffer;
	}
}
