/*
 * Base for the command classes: it holds the context and the ArqService, checks caller permissions
 * and passes listener registration on to the service. It also turns a command type and id into a
 * frame, built by the given ArqTransceiver, that is sent with sendMessage or sent and answered
 * with sendRecvMessage. After an exchange, the same transceiver is read for the reply status. The
 * methods that need the service log and return early, with -1000 where they return a code, when
 * none was given.
 */
package android.witsi.arqII;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

// The base class of the service server.
public class ArqServerFunction {// c like definitions
	public static final int FRAME_DATALEN_MAX = 0x0400;
	public static final int BCD_2BYTES_MAX = 9999;

	private Context mContext = null;
	private ArqService mArqService = null;
	private static final String TAG = "ArpServerFunction";

	public ArqServerFunction(Context context, ArqService arqservice) {
		mContext = context;
		mArqService = arqservice;

		if (mArqService == null) {
			Log.e(TAG, "mArqService == null");
		}
	}

	/**
	 * Throws SecurityException unless the calling process or this one holds the named permission,
	 * and returns normally otherwise.
	 */
	public void checkPermission(String permit) {
		Log.i(TAG, "checkCallingOrSelfPermission: " + permit);
		if (mContext.checkCallingOrSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException(
					"ArqServerFunction: Requires permission: " + permit);
		}			
	}

	public void registerListener(ArqReceiverListener callback, int arqType) {
		// actionType = 0x01 .. 0xFF
		int type = arqType & 0x00FF;
		
		if(mArqService == null){
			Log.e(TAG, "mArqService == null");
			return;
		}
		mArqService.registerListener(callback, type);
	}

	public void unregisterListener(ArqReceiverListener callback) {
		if(mArqService == null){
			Log.e(TAG, "mArqService == null");
			return;
		}
		mArqService.unregisterListener(callback);
	}

    public int sendRecvMessage(byte cmdType, byte cmdId, ArqTransceiver arqTrans) {
        int ret = 0; 
    	if(mArqService == null){
			Log.e(TAG, "mArqService == null");
			return -1000; 
		}
        final byte[] arqbuf = arqTrans.buildSendPackage(cmdType, cmdId);
        if (arqbuf == null) {
        	Log.e(TAG, "sendRecvMessage arqbuf == null.");
            return -2; // return with ARQ_ARG_ERROR
        }

        // A copy is kept because arqSendReceive writes the reply into the same array, so each
        // retry restores the original request before sending again.
        byte [ ]backbuf = new byte[arqbuf.length];
        System.arraycopy(arqbuf, 0, backbuf, 0, backbuf.length);
        int timeout = arqTrans.getArqTimeOut();
        arqTrans.setReceiveFlag(false);
        ret = mArqService.arqSendReceive(arqbuf, arqbuf.length, timeout);
        // At most two retries, three sends in all. A retry happens when the exchange timed out
        // (-3) or the reply's respond value lies from 4 to 7; any other result ends the loop.
        for (int i = 0; i < 2; i++) {
        	if (ret != 0) {
        		Log.e(TAG, "Send or receive frame error, Code: " + ret);
        	} else {
        		Log.i(TAG, "send and receive a frame success.");
        		arqTrans.setReceiveFlag(true);
        	}

        	short tmpstat = arqTrans.getFrameRespond();
        	if ((tmpstat < 4 || tmpstat > 7) && ret != -3) {
        		break;
        	}

        	arqTrans.setReceiveFlag(false); // request again.
        	System.arraycopy(backbuf, 0, arqbuf, 0, backbuf.length);
        	// short delay before retrying
        	ArqConverts.ProgramSleep(5);
        	Log.e(TAG, "repeat sendRecvMessage arqbuf");
        	ret = mArqService.arqSendReceive(arqbuf, arqbuf.length, timeout);
        }
        // Repeated after the loop because the result of the last resend has not yet been logged or
        // marked as received.
        if (ret != 0) {
        	Log.e(TAG, "Send or receive frame error, Code: " + ret);
        } else {
        	Log.i(TAG, "send and receive a frame success.");
        	arqTrans.setReceiveFlag(true);
        }

        return ret;
    }

    public int sendMessage(byte cmdType, byte cmdId, ArqTransceiver arqTrans) {
        int ret = 0; 
    	if(mArqService == null){
			Log.e(TAG, "mArqService == null");
			return -1000; 
		}
        final byte[] arqbuf = arqTrans.buildSendPackage(cmdType, cmdId);
        if (arqbuf == null) {
        	Log.e(TAG, "sendMessage with bad argument.");
            return -2; // return with ARQ_ARG_ERROR
        }

        ret = mArqService.arqSendFrame(arqbuf);
        if (ret != 0) {
        	Log.e(TAG, "Send a frame error, Code: " + ret);
        } else {
        	Log.i(TAG, "send a frame success.");
        }
        
        return ret;
    }
}
