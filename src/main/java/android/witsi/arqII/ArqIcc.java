/*
 * Client-side wrappers for ICC commands run on a remote peer, sent as command type 4 with one
 * sub-command per operation through the inherited sendRecvMessage. Each call builds its own
 * ArqSimpleTransceiver and keeps no shared state; the type byte that power-up, APDU and power-down
 * take is sent as its low 8 bits. Unlike the file wrappers, no check50TypeRespond step runs: the
 * respond code is read right after the exchange. Results are -1 when the exchange fails, -2 for
 * local or peer-reported bad arguments, and -3 or -4 for failures or unrecognised replies,
 * depending on the method.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

public class ArqIcc extends ArqServerFunction {

	private static final short ICC_SUCCESS = 0x0000;
	private static final short ICC_BADARGS = 0x0401;
	private static final short ICC_PWRUP_FAIL = 0x0402;
	private static final short ICC_APDU_FAIL = 0x0403;
	
	private static final byte CMD_TYPE_ICC = 4;
	private static final byte CMD_ICC_PRESENT = 1;
	private static final byte CMD_ICC_PWRUP = 2;
	private static final byte CMD_ICC_APDU = 3;
	private static final byte CMD_ICC_PWRDN = 4;
	
	public ArqIcc(Context ctx, ArqService svc) {
		super(ctx, svc);
	}
	
	//status must hold at least 5 bytes of card presence data
	public int iccPresent(byte[] status) {
		
		int ret = -2;
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		
		if(status == null || status.length < 5) {
			if(status == null) {
				Log.e("ArqIcc.iccPresent", "Bad args: status == null");
			} else {
				Log.e("ArqIcc.iccPresent", "Bad args: status.length = " + status.length + " < 5");
			}
			return ret;
		}
		srt.setArqTimeOut();
				
		ret = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_PRESENT, srt);
		if(ret < 0) {
			Log.e("ArqIcc.iccPresent", "IO Error!");
			return -1;
		}
		short respond = srt.getFrameRespond();	
		if(ICC_SUCCESS == respond) {
			ret = srt.getFrameData(status, 0, 5);
			if(ret == 5) {
				return 0;
			}
		}
		Log.e("ArqIcc.iccPresent", "unknown error: respond = " + respond + "; ret = " + ret);	
		return -3;
	}
	
	/**
	 * Powers up the card of the given type and returns the length from the reply's leading 2-byte
	 * BCD count, fetching that many bytes into atrbuf. atrbuf is only checked for null; -2 covers
	 * both that local check and the peer's bad-arguments code.
	 */
	public int iccPowerUp(int type, byte[] atrbuf){
		
		int ret = -2;
		int len;
		byte[] data = new byte[2];
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		
		if(atrbuf == null) {
			Log.e("ArqIcc.iccPowerUp", "Bad args: atrbuf == null");
			return ret;
		}
		srt.setArqTimeOut();
		srt.appendParameter((byte)type);
		
		ret = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_PWRUP, srt);
		if(ret < 0) {
			Log.e("ArqIcc.iccPowerUp", "IO Error!");
			return -1;
		}
		short respond = srt.getFrameRespond();	
		if(ICC_SUCCESS == respond) {
			ret = srt.getFrameData(data, 0, 2);
			if(ret == 2) {
				len = (int) ArqConverts.bcd2Dec(data, 2);
				ret = srt.getFrameData(atrbuf, 2, len);
				if(ret == len) {
					return len;
				}
			} else {
				Log.e("ArqIcc.iccPowerUp", "Got 2-Bytes BCD failed.");
			}
		}
		// A success reply with an unreadable or mismatched count also reaches this point; since
		// respond is success, it ends in the final else with -4.
		if(ICC_BADARGS == respond) {
			Log.e("ArqIcc.iccPowerUp", "Bad args.");	
			return -2;
		} 
		if(ICC_PWRUP_FAIL == respond) {
			Log.e("ArqIcc.iccPowerUp", "Icc power up failed.");	
			return -3;
		} else {
			Log.e("ArqIcc.iccPowerUp", "unknown error: respond = " + respond + "; ret = " + ret);	
			return -4;
		}
	}
	
	/**
	 * Sends the type byte, cmdlen as 2-byte BCD and cmdlen bytes of cmdbuf, then returns the
	 * response length from the reply's 2-byte BCD count, fetching that many bytes into recbuf.
	 * cmdlen is only checked against cmdbuf's length, and recbuf only for null.
	 */
	public int iccApdu(int type, byte[] cmdbuf, int cmdlen, byte[] recbuf){
		
		int ret = -2;
		int len;
		byte[] data = new byte[2];
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		
		if(cmdbuf == null || cmdbuf.length < cmdlen) {
			if(cmdbuf == null) {
				Log.e("ArqIcc.iccApdu", "Bad args: cmdbuf == null.");
			} else {
				Log.e("ArqIcc.iccApdu", "Bad args: cmdbuf.length = " + cmdbuf.length + "; cmdlen = " + cmdlen);
			}
			return ret;
		}
		if(recbuf == null) {
			Log.e("ArqIcc.iccApdu", "Bad args: recbuf == null.");
			return ret;
		}
		srt.setArqTimeOut();
		srt.appendParameter((byte)type);
		srt.appendParameterDec2Bcd(cmdlen, 2);
		srt.appendParameter(cmdbuf, cmdlen);
		
		ret = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_APDU, srt);
		if(ret < 0) {
			Log.e("ArqIcc.iccApdu", "IO Error!");
			return -1;
		}
		short respond = srt.getFrameRespond();	
		if(ICC_SUCCESS == respond) {
			ret = srt.getFrameData(data, 0, 2);
			if(ret == 2) {
				len = (int) ArqConverts.bcd2Dec(data, 2);
				ret = srt.getFrameData(recbuf, 2, len);
				if(ret == len) {
					return len;
				}
			} else {
				Log.e("ArqIcc.iccApdu", "Got 2-Bytes BCD failed.");
			}
		}
		if(ICC_BADARGS == respond) {
			Log.e("ArqIcc.iccApdu", "Bad args.");	
			return -2;
		} 
		if(ICC_APDU_FAIL == respond) {
			Log.e("ArqIcc.iccApdu", "apdu operation failed.");	
			return -3;
		} else {
			Log.e("ArqIcc.iccApdu", "unknown error: respond = " + respond + "; ret = " + ret);	
			return -4;
		}
	}
	
	/**
	 * Powers down the card of the given type with no local argument check. Returns 0 on success,
	 * -2 when the peer reports bad arguments, and -3 for any other reply.
	 */
	public int iccPowerDown(int type){
		
		int ret = -2;
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		
		srt.setArqTimeOut();
		srt.appendParameter((byte)type);
		
		ret = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_PWRDN, srt);
		if(ret < 0) {
			Log.e("ArqIcc.iccPowerDown", "IO Error!");
			return -1;
		}
		short respond = srt.getFrameRespond();	
		if(ICC_SUCCESS == respond) {
			return 0;
		} 
		if(ICC_BADARGS == respond) {
			Log.e("ArqIcc.iccPowerDown", "Bad args.");	
			return -2;
		} else {
			Log.e("ArqIcc.iccPowerDown", "unknown error: respond = " + respond);	
			return -3;
		}
	}
	
}
