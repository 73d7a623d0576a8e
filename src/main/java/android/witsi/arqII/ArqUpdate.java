/*
 * Drives a device update over ARQ command type 0x0C. sendTag announces a file's type, name and
 * SHA-256; sendData streams numbered chunks; startUpdate asks the backend to apply an update of a
 * given kind. Each of these builds a fresh ArqSimpleTransceiver, sends it through sendRecvMessage
 * and reads the two-byte response code from the reply. getUpdateResult only decodes a three-byte
 * status record that the caller supplies, and progress messages of the same command type go to the
 * registered listener.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqUpdate extends ArqServerFunction {
	private static final byte CMD_TYPE_UPDATE =			(byte)0x0C;
	private static final byte CMD_SEND_TAG =			(byte)0x01;
	private static final byte CMD_SEND_DATA =			(byte)0x02;
	private static final byte CMD_START_UPDATE =		(byte)0x03;
	private static final byte CMD_GET_PROGRESS =		(byte)0x04;
	
	private static final short ERR_DONE_SUCCESS	=					(short)0x0000;
	private static final short ERR_PARTITION_NOT_FOUND =			(short)0x0B03;
	private static final short ERR_WRONG_APP_TYPE =					(short)0x0B04;
	private static final short ERR_APP_NOT_EXIST =					(short)0x0B05;
	private static final short ERR_VERIFY_FAILURE =					(short)0x0C02;
	
	public static final int FILE_TYPE_SYSTEM =				0x01;
	public static final int FILE_TYPE_APPLICATION =			0x02;
	public static final int FILE_TYPE_NORMAL =				0x03;
	
	public static final int START_UPDATE_SYSTEM =			0x00;
	public static final int START_UPDATE_APPLICATION =		0x01;
	public static final int START_UPDATE_NORMAL =			0x02;
	
	public static final int RESULT_PARTITION_NOT_FOUND =	-2;
	public static final int RESULT_WRONG_APPLICATION_TYPE =	-3;
	public static final int RESULT_APPLICATION_NOT_EXIST =	-4;
	
	/**
	 * Caps one chunk, so a CMD_SEND_DATA payload is at most 2 + 2 + 1000 = 1004 bytes.
	 */
	public static final int MAX_FRAME_DATA_LEN =			1000;
	
	/**
	 * Kept so that unregisterProgressListener can hand the same object back; it stays null until a
	 * listener is registered.
	 */
	private ArqReceiverListener	mProgressListener = null;
	private int updateFdLock = -1;
	
	/**
	 * Constructor
	 * @param context
	 * @param service
	 */
	public ArqUpdate(Context context, ArqService service) {
		super(context, service);
	}

	/**
	 * Register a listener to receive update progress messages
	 * @param listener
	 */
	public void registerProgressListener(ArqReceiverListener listener) {
		mProgressListener = listener;
		// The listener is bound to CMD_TYPE_UPDATE, the same type the commands below send.
		registerListener(listener, CMD_TYPE_UPDATE);
	}
	
	/**
	 * Unregister previous registered progress listener
	 */
	public void unregisterProgressListener() {
		unregisterListener(mProgressListener);
	}

	/**
	 * Send file header information to backend.
	 * @param filetype		1: System 2: Application 3: Normal
	 * @param filename
	 * @param sha256		32 bytes array
	 * @return 				0 on success<br>
	 * 						-1 on IO error<br>
	 * 						-2 on bad args<br>
	 * 						-3 on other server error.
	 */
	public int sendTag(int filetype, String filename, byte[] sha256) {
		
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if (filetype <= 0 || filetype > 3) {
			Log.e("ArqUpdate.sendTag", "Bad args: type must be: 1 <= type <= 3");
			return -2;
		}
		
		if (filename == null) {
			Log.e("ArqUpdate.sendTag", "Bad args: file name is needed." );
			return -2;			
		}
		
		if (sha256.length < 32) {
			Log.e("ArqUpdate.sendTag", "Bad args: file sha256 must have 32 bytes." );
			return -2;			
		}

		// Uses the 3000 ms default timeout.
		transceiver.setArqTimeOut();
		try {
			byte[] filenameArray = filename.getBytes("US-ASCII");
			int filenameLen = filenameArray.length;
			
			// The payload is type (1 byte), name length (1 byte), name bytes, then the 32 hash
			// bytes. Only the first 32 bytes of a longer sha256 array are sent.
			transceiver.appendParameter((byte)filetype);
			transceiver.appendParameter((byte)filenameLen);
			transceiver.appendParameter(filenameArray, filenameLen);
			transceiver.appendParameter(sha256, 32);
			
		} catch (UnsupportedEncodingException e) {
			Log.e("ArqUpdate.sendTag", "Unsupported character set, bad args");
			return -2;
		}
	
		int result = sendRecvMessage(CMD_TYPE_UPDATE, CMD_SEND_TAG, transceiver);
		
		if (result < 0) {
			Log.e("ArqUpdate.sendTag", "IO Error!");
			return -1;
		} else {		
			// The reply's bytes 4 and 5 are read as a big-endian status, and 0x0000 means success.
			short respond = transceiver.getFrameRespond();
			
			if (respond == ERR_DONE_SUCCESS) {
				return 0;
			} else {
				Log.e("ArqUpdate.sendTag", "unknown error: respond = " + respond);
				return -3;
			}
		}
	}
	
	/**
	 * Send update packet data to backend
	 * @param pkg_seq		
	 * @param data
	 * @return 				Return package sequence that has received successfully.
	 * 						-2 on bad arguments
	 * 						-1 on IO error
	 * 						-4 on verify failure
	 * 						-5 on other error
	 */
	public int sendData(int pkg_seq, byte[] data, int frameDataLen) {

		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if (data == null || data.length < frameDataLen) {
			Log.e("ArqUpdate.sendData", "Bad args: invalid data buffer pass in." );
			return -2;				
		}
		
		if (frameDataLen > MAX_FRAME_DATA_LEN) {
			Log.e("ArqUpdate.sendData", "Bad args: data length must be <= 1000");
			return -2;
		}
		
		// A data chunk gets 8000 ms, against the 3000 ms default that the other commands use.
		transceiver.setArqTimeOut(8000);
		// 0xFFFF is 65535, which cannot fit in two BCD bytes (at most 9999), so it is sent as raw
		// FF FF instead.
		if (pkg_seq == 0xFFFF) {
			byte pkgSeqBytes[] = {(byte)0xFF, (byte)0xFF};
			transceiver.appendParameter(pkgSeqBytes, 2);
		}
		
		else
			transceiver.appendParameterDec2Bcd(pkg_seq, 2);
		// The chunk length is also BCD, e.g. 1000 becomes 0x10 0x00, and the data bytes follow.
		transceiver.appendParameterDec2Bcd(frameDataLen, 2);
		transceiver.appendParameter(data, frameDataLen);
		
		int result = sendRecvMessage(CMD_TYPE_UPDATE, CMD_SEND_DATA, transceiver);
		
		if (result < 0) {
			Log.e("ArqUpdate.sendData", "IO Error!");
			return -1;
		} else {
			short respond = transceiver.getFrameRespond();

			if (respond == ERR_DONE_SUCCESS) {

				int dataLen = 0;
				
				dataLen = transceiver.getFrameDataLen();			
				
				// getFrameDataLen has already subtracted the 2 status bytes, so 2 here means the
				// reply carries exactly a two-byte acknowledged sequence.
				if (dataLen == 2) {
					
					byte[] pkgSeqArray = new byte[2];
					result = transceiver.getFrameData(pkgSeqArray, 0, 2);

					if (result == 2) {
						// With the 0xFFFF sequence, the acknowledgement is read as little-endian
						// binary (0x34 0x12 gives 4660). Otherwise it is read as BCD (0x01 0x23
						// gives 123).
						if (pkg_seq == 0xFFFF)
							return ((pkgSeqArray[1] & 0xFF) << 8) | (pkgSeqArray[0] & 0xFF);
						else
							return (int) ArqConverts.bcd2Dec(pkgSeqArray, 2);
					} else {
						Log.e("ArqUpdate.sendData", "get frame data failed. ret = " + result);
					}
				} else {
					Log.e("ArqUpdate.sendData", "Got frame data length = " + dataLen + " != 2");
				}
			}

			// A success status with a malformed acknowledgement also reaches this point, and
			// because respond is 0 it returns -5.
			if (respond == ERR_VERIFY_FAILURE) {
				Log.e("ArqUpdate.sendData", "Download file verify failed.");
				return -4;
			} else {
				Log.e("ArqUpdate.sendData", "unknown error: respond = " + respond + "" + result);
				return -5;
			}
		}
	}
	
	/**
	 * Start update backend.
	 * @return 				0 on success<br>
	 * 						-1 on IO error<br>
	 * 						-2 on bad args<br>
	 * 						-3 on other server error.
	 */
	public int startUpdate(int updateType) {
		
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		// Only 0 to 2 (START_UPDATE_*) are accepted. This range differs from the 1 to 3
		// FILE_TYPE_* values used by sendTag.
		if (updateType < 0 || updateType > START_UPDATE_NORMAL) {
			Log.e("ArqUpdate.startUpdate", "" + updateType);
			return -2;
		}
		
		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte)updateType);

		int result = sendRecvMessage(CMD_TYPE_UPDATE, CMD_START_UPDATE, transceiver);
		
		if (result < 0) {
			Log.e("ArqUpdate.startUpdate", "IO Error!");
			return -1;
		} else {		
			short respond = transceiver.getFrameRespond();
			
			if (respond == ERR_DONE_SUCCESS) {
				return 0;
			} else {
				Log.e("ArqUpdate.startUpdate", "unknown error: respond = " + respond);
				return -3;
			}
		}		
	}
	
	/**
	 * Get the result according to input byte array.
	 * @param updateReturn	3 bytes array
	 * @return				the third byte on success.<br>
	 * 						-1 on bad args<br>
	 * 						-2 on RESULT_PARTITION_NOT_FOUND<br>
	 * 						-3 on RESULT_WRONG_APPLICATION_TYPE<br>
	 * 						-4 on RESULT_APPLICATION_NOT_EXIST<br>
	 * 						-5 on other server error<br>
	 */
	public int getUpdateResult(byte[] updateReturn) {
		
		if (updateReturn.length < 3) {
			Log.e("ArqUpdate.getUpdateResult", "Bad args: updateReturn length = " + updateReturn.length + " != 3" );
			return -1;
		}

		// The first two bytes form a big-endian status. For example, 0x0B 0x03 maps to
		// RESULT_PARTITION_NOT_FOUND (-2).
		short respond = (short)(((updateReturn[0] & 0xFF) << 8) | (updateReturn[1] & 0xFF));		
		if (respond == ERR_DONE_SUCCESS) {
			// On success the third byte is returned as 0 to 255, so it never overlaps the negative
			// error results.
			return updateReturn[2] & 0xFF;
		}
		else if (respond == ERR_PARTITION_NOT_FOUND) {
			Log.e("ArqUpdate.getUpdateResult", "partition not found.");
			return RESULT_PARTITION_NOT_FOUND;
		}
		else if (respond == ERR_WRONG_APP_TYPE) {
			Log.e("ArqUpdate.getUpdateResult", "wrong application type.");
			return RESULT_WRONG_APPLICATION_TYPE;			
		}
		else if (respond == ERR_APP_NOT_EXIST){
			Log.e("ArqUpdate.getUpdateResult", "application not exist.");
			return RESULT_APPLICATION_NOT_EXIST;						
		} else {
			Log.e("ArqUpdate.getUpdateResult", "unknown error: respond = " + respond);
			return -5;
		}
	}

	private static native int _get_rdp_update_lock();
	private static native int _release_rdp_update_lock(int fd);
	public void getUpdateLock() {
	}
	
	public void releaseUpdateLock() {
	}
}
