/*
 * Mailbox for one received frame. putArrayBytes stores a copy of the payload, setTypeAndId records
 * command type and id as unsigned values, and setRecvFlag marks whether a reply is ready.
 * readArrayBytes copies the stored payload out.
 */
package android.witsi.arqII;

import android.util.Log;

public class RecvNotice {
	private	int cmdType;
	private int cmdId;
	private static final String TAG = "RecvNotice";
	private byte[] tmpBuf;
	private int dataLen;	
	private boolean retFrameReady;
	
	public RecvNotice(){
		tmpBuf = null;
	}
	/**
	 * Copies the payload so later changes to recvBuf do not reach the stored data; dataLen follows
	 * the latest payload.
	 */
	public int putArrayBytes(byte[] recvBuf){
		dataLen = recvBuf.length;
		tmpBuf = new byte[dataLen];
		int i;
		for(i=0;i<dataLen;i++){
			tmpBuf[i] = recvBuf[i];
		}
		return 0;
	}
	/**
	 * Returns -2 before any payload is stored. Otherwise it copies dataLen bytes, so outBuf must
	 * be at least that long.
	 */
	public int readArrayBytes(byte[] outBuf){
		if(tmpBuf == null){
			Log.e(TAG, "Bad args: outBuf == null.");
			return -2;
		}
		int i;
		for(i=0;i<dataLen;i++){
			outBuf[i] = tmpBuf[i];
		}
		return 0;
	}
	public void setTypeAndId(byte rcvTpye, byte rcvId)
	{
		// Masking keeps values unsigned: byte 0xF0 is stored as 240, not -16.
		cmdType = rcvTpye & 0xff;
		cmdId = rcvId & 0xff;
	}
	public int getType(){
		return cmdType;	
	}
	public int getId(){
		return cmdId;	
	}
	public void setRecvFlag(boolean ready)
	{
		retFrameReady=ready;
	}
	public boolean getRecvFlag()
	{
		return retFrameReady;
	}
}
