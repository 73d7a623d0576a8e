/*
 * Forwards ARQ frame traffic and listener registration to an IArqManager service object. Each call
 * catches RemoteException and logs it. The two send methods then return -1, and the listener
 * methods simply return.
 */
package android.witsi.arqII;

import android.os.RemoteException;
import android.util.Log;

public class ArqManager {
	private static final String TAG = "ArqManager";
    /**
     * Set once in the constructor and used directly by every call, so it must be non-null before
     * any method is used.
     */
    private IArqManager mService;
	
	public ArqManager(IArqManager service){
		this.mService =  service;
		if(this.mService != null)
			Log.i(TAG, "The ArqManager object is ready.");
	}

	// 请注意: sendBuf无需添加 LRC
	public int arqSendReceive(byte[] sendBuf, int inLen, int timeout){
		// The -1 stays as the result only when the remote call throws; otherwise the service's own
		// value is returned.
		int ret = -1;
		try{
            ret = mService.arqSendReceive(sendBuf, inLen, timeout);
		}
		catch(RemoteException e){
			Log.e(TAG, "RemoteException in ArqManager.arqSendReceive:", e);
		}
		
		return ret;
	}

    public int arqSendFrame(byte arqbuffer[]){
        int ret = -1;
        try{
            ret = mService.arqSendFrame(arqbuffer);
        }
        catch(RemoteException e){
            Log.e(TAG, "RemoteException in ArqManager.arqSendFrame:", e);
        }
        return ret;
    }
	
	/**
	 * frameType is passed through unchanged to select which received frames the listener gets.
	 */
	public void registerListener(ArqReceiverListener listener, int frameType){
		try{
            mService.registerListener(listener, frameType);
		}
		catch(RemoteException e){
			Log.e(TAG, "RemoteException in ArqManager.registerListener:", e);
		}
	}
	
	public void unregisterListener(ArqReceiverListener listener){
		try{
            mService.unregisterListener(listener);
		}
		catch(RemoteException e){
			Log.e(TAG, "RemoteException in ArqManager.unregisterListener:", e);
		}
	}
}
