/*
 * Asks the device for its security status through the shared request/reply path of
 * ArqServerFunction, and returns the eight status bytes as a string in the caller's first array
 * slot.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqSecurity extends ArqServerFunction {

	// Respond codes of the security status command
	private static final short SECURITY_SUCCESS = 0x0000;
	private static final short SECURITY_FAILED = 0x0701;
	
	// Security Status command types: Constants
	private static final byte CMD_TYPE_SECURITY = 0x07;
	private static final byte CMD_GET_STATUS = 0x01;

	public ArqSecurity(Context context, ArqService service) {
		super(context, service);
	}

    /**
     * Returns 0 on success, -2 for a null array, -1 when the exchange fails, -3 when the device
     * answers SECURITY_FAILED and -4 otherwise. pstabuf needs at least one slot, and only slot 0
     * is written.
     */
    public int getStatus(String[] pstabuf) {
        byte arqsecuritybuf[] = new byte[ 8 + 8]; // 0 -- 7: data , 8 -- 15: reserve.
        ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
        int ret = 0;

        if (pstabuf == null) {
            Log.e("ArqSecurity.getStatus", "Bad args: stabuf == null.");
            ret = -2; // ARQ_ARG_ERROR;
            return ret; // return with error.
        }

        transceiver.setArqTimeOut();

        ret = sendRecvMessage(CMD_TYPE_SECURITY, CMD_GET_STATUS, transceiver); 
        if (ret < 0) {
            Log.e("ArqSecurity.getStatus", "IO Error!");
            ret = -1; // ARQ_IO_ERROR;
            return ret; // return error
        }

        short arqstat = transceiver.getFrameRespond();

        // A success answer whose data is not exactly 8 bytes falls through to the checks below.
        // Since 0 is not SECURITY_FAILED, it ends as -4: for example, a 6-byte reply logs its
        // length and returns -4.
        if (arqstat == SECURITY_SUCCESS) {
            ret = transceiver.getFrameDataLen();
            if (ret == 8) {
                ret = transceiver.getFrameData(arqsecuritybuf, 0, ret);
                if (ret == 8) {
                	try {
						pstabuf[0] = new String(arqsecuritybuf, 0, 8, "GBK");// internal format
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                ret = 0;
                return ret;
                }
            }
            else {
            	Log.e("ArqSecurity.getStatus", "Frame data length = " + ret + " != 8");
            }
    	}

        if (arqstat == SECURITY_FAILED) {
        	Log.e("ArqSecurity.getStatus", "get security status failed.");
            ret = -3;
            return ret; // return error
    	} else {
    		Log.e("ArqSecurity.getStatus", "unknown error: respond = " + arqstat + "; ret = " + ret);
    		ret = -4;
    	}

        return ret;
    }

}
