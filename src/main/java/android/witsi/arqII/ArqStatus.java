package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

/**
 * Implement util function of ARQ.
 */
public class ArqStatus extends ArqServerFunction {

	private static final byte CMD_TYPE_STATUS =				0x0;
	private static final byte CMD_STATUS_MODE =				0x1;
	private static final byte CMD_STATUS_SLEEP = 				0x2;
	private static final byte CMD_STATUS_RESET =		 		0x3;
	
	private static final short STATUS_SUCCESS =					0x0000; 	
		
	/**
	 * Constructor
	 * @param context
	 * @param service
	 */
	public ArqStatus(Context context, ArqService service) {
		super(context, service);
	}
	
	/**
	 * Query the status mode of the device
	 * @param timeout Milliseconds for timeout
	 * @return 			1 if the second returned byte is positive, 0 otherwise.<br>
	 * 					-1 on IO error or unexpected response length.
	 */
	public int echoWithOutPermission(int timeout) {
		
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.setArqTimeOut(timeout);
		
		int result = sendRecvMessage(CMD_TYPE_STATUS, CMD_STATUS_MODE, transceiver);
		
		if (result < 0) {
			Log.e("ArqMisc.echoWithOutPermission", "" + result);
			return -1;
		} else {
			
			int dataLen = transceiver.getFrameDataLen();
			
			if (dataLen == 2) {
				
				byte[] temp = new byte[2];
				transceiver.getFrameData(temp, 0, 2);
				
				if (temp[1] > 0) {
					return 1;
				} else {
					return 0;
				}	
			} else {
				Log.e("ArqMisc.echoWithOutPermission", "Got frame data length = " + dataLen + " != 14");
				return -1;
			}
		}
	}
	
	/**
	 * Put the device to sleep
	 * @return 			0 on success.<br>
	 * 					-1 on IO error.
	 */
	public int Sleep() {
		
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.setArqTimeOut(10);
		
		int result = sendRecvMessage(CMD_TYPE_STATUS, CMD_STATUS_SLEEP, transceiver);
		
		if (result < 0) {
			Log.e("ArqMisc.gotoSleep", "" + result);
			return -1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Reset the device
	 * @return 			0 on success.<br>
	 * 					-1 on IO error.
	 */
	public int reset() {	
		
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.setArqTimeOut(10);
		
		int result = sendRecvMessage(CMD_TYPE_STATUS, CMD_STATUS_RESET, transceiver);
		
		if (result < 0) {
			Log.e("ArqMisc.reset", "" + result);
			return -1;
		} else {
			return 0;
		}
	}
}
