/*
 * Runs hashing, DES/3DES, MAC, PIN and track-encryption commands by sending each request through
 * the inherited sendRecvMessage and reading the reply. Every method builds its parameters on a new
 * ArqSimpleTransceiver, sends it with command type 6 and its own sub-command, then checks the
 * reply's respond code and copies frame data into a caller buffer. The hash methods split their
 * input into frames of up to 1023 bytes and check a BCD frame counter on each reply. The
 * single-request methods check their arguments, encode lengths with appendParameterDec2Bcd and
 * leave an optional trailing parameter block empty when none is given. Results are 0 or a byte
 * count on success, -1 on an IO failure, -2 on bad arguments and other negative codes on device or
 * reply errors.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ArqEncryption extends ArqServerFunction {
	/**
	 * Command type shared by every request in this class; the sub-command constants below select
	 * the operation within it.
	 */
	private static final byte CMD_TYPE_ENCRYPTION      = 6;

	/**
	 * Each sub-command code is passed to sendRecvMessage by exactly one public method, from sha1
	 * (1) through commTrackEncrypt (0x0b).
	 */
	private static final byte CMD_ENCRYPTION_SHA1      = 1;
	private static final byte CMD_ENCRYPTION_SHA256    = 2;
	private static final byte CMD_ENCRYPTION_DES       = 3;
	private static final byte CMD_ENCRYPTION_3DES      = 4;
	private static final byte CMD_ENCRYPTION_MAC       = 5;
	private static final byte CMD_ENCRYPTION_PIN       = 6;
	private static final byte CMD_ENCRYPTION_TRACK     = 7;
	private static final byte CMD_ENCRYPTION_COMM_PIN  = 8;
	private static final byte CMD_ENCRYPTION_COMM_MAC  = 9;
	private static final byte CMD_ENCRYPTION_COMM_DATA = 0x0a;
	private static final byte CMD_ENCRYPTION_COMM_TRACK= 0x0b;
	
	/**
	 * Respond codes compared with getFrameRespond(); only desOperation and des3Operation map the
	 * 0x06xx codes to their own results (-3 for set-key failure, -4 for operation failure).
	 */
	private static final short ENCRYPTION_SUCCESS = 0;
	private static final short ENCRYPTION_DES_SETKEY_ERROR    = (short) 0x0601;
	private static final short ENCRYPTION_DES_OPERATION_ERROR = (short) 0x0602;
	private static final short ENCRYPTION_3DES_SETKEY_ERROR   = (short) 0x0603;
	private static final short ENCRYPTION_3DES_OPERATION_ERROR= (short) 0x0604;
	
	private static final short MIDLE_FRAME_RECV_SUCCESS       =  (short) 0x0000;
	
	public ArqEncryption(Context context, ArqService service) {
		super(context, service);
	}
	
	/**
	 * Returns 0 with the 20-byte digest in sha1buf[0..19], or -1 on IO error, -2 on bad arguments,
	 * -3 on a frame-count mismatch, -4 on a nonzero respond and -5 on a wrong final reply length.
	 * For example, msglen 2500 is sent as frames of 1023 (sub-function 0), 1023 (1) and 454 (2).
	 */
	public int sha1(byte[] msg, int msglen, byte[] sha1buf) {
		int inLen, offset, frameCount = 0;
		boolean FIRST = true;
		short respond;
		// Scratch buffer sized to the largest frame payload; each chunk of msg is copied here
		// before it is appended.
		byte[] inbuf = new byte[1023];
		byte[] area  = new byte[2]; // for area reading
		// One transceiver serves every frame of the message, so the timeout is set once before the
		// loop.
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		// tail blank-checks
		if(msg==null || msg.length<msglen) {
			if(msg==null) 
				Log.e("ArqEncryption.sha1" , "Bad args: msg == null.");
			else
				Log.e("ArqEncryption.sha1", "Bad args: msg.length = " + msg.length + "; msglen = " + msglen);
			return -2;
		}
		if(sha1buf==null || sha1buf.length<20) {
			if(sha1buf==null) 
				Log.e("ArqEncryption.sha1" , "Bad args: sha1buf == null.");
			else {
				Log.e("ArqEncryption.sha1" , "Bad args: sha1buf.length = " + sha1buf.length + " < 20");
			}
			return -2;
		}
		
		// The do-while always sends at least one frame, so msglen 0 sends a single last frame
		// (sub-function 2) with no data.
		transceiver.setArqTimeOut();
		// call
		offset = 0;
		do {
			// Caps each frame at 1023 bytes, the size of inbuf.
			inLen = msglen>1023 ? 1023 : msglen;
			msglen -= inLen;
			byte SUB_FUNC;
			// The remainder is reduced before the frame type is chosen, so a message of 1023 bytes
			// or less goes out as one frame marked 2 and never as a first frame (0).
			if(msglen==0)
				SUB_FUNC = 2; // last frame
			else
				SUB_FUNC = (byte) (FIRST ? 0 : 1); // first / middle frame
			FIRST = false;
			transceiver.appendParameter(SUB_FUNC);
			for(int i=0; i<inLen; i++)
				inbuf[i] = msg[i+offset];
			transceiver.appendParameter(inbuf, inLen);
			
			if( sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_SHA1, transceiver) < 0 ) {
				Log.e("ArqEncryption.sha1", "IO Error!");
				return -1;
			}
			// Counted before the check, so the first reply must carry 1, the second 2, and so on.
			frameCount++;
			// 先判错误码
			respond = transceiver.getFrameRespond();
			// A nonzero respond ends the whole hash at once, and the frame's data is not read.
			if(respond != ENCRYPTION_SUCCESS) {
				Log.e("ArqEncryption.sha1", "return frame with respond = " + respond);
				return -4;
			}
			// check areas
			transceiver.getFrameData(area, 0, 2);
			// The first two reply bytes hold the device's frame counter, decoded by
			// ArqConverts.bcd2Dec; a dropped or repeated frame shows up as a mismatch here.
			int recvCount = (int) ArqConverts.bcd2Dec(area, 2);
			if(recvCount!=frameCount) {
				Log.e("ArqEncryption.sha1", "return frame Count = " + recvCount + " != " + frameCount);
				return -3;
			}
			// update offset
			offset += inLen;
		} while(msglen>0);
		
		// The final reply must be 22 bytes: the 2-byte frame counter followed by the 20-byte
		// digest, which is copied from offset 2.
		int ret = transceiver.getFrameDataLen();
		if(ret==22) {
			ret  = transceiver.getFrameData(sha1buf, 2, 20);
			if(ret==20)
				return 0;
		} else {
			Log.e("ArqEncryption.sha1", "Frame data length != 22.");
		}
		// Reached only when the final length or the copy count is wrong; respond is always success
		// here, because a nonzero value returned -4 in the loop.
		Log.e("ArqEncryption.sha1", "unknown error: respond = " + respond + "; ret = " + ret);
		return -5;
	}
	
	
	/**
	 * Same framing and return codes as sha1, but the digest is 32 bytes and the final reply must
	 * be 34 bytes (2-byte counter plus digest).
	 */
	public int sha256(byte[] msg, int msglen, byte[] sha256buf) {
		int inLen, offset, frameCount = 0;
		boolean FIRST = true;
		short respond;
		byte[] inbuf = new byte[1023];
		byte[] area  = new byte[2]; // for area reading
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		// tail blank-checks
		if(msg==null || msg.length<msglen) {
			if(msg==null) 
				Log.e("ArqEncryption.sha256" , "Bad args: msg == null.");
			else
				Log.e("ArqEncryption.sha256", "Bad args: msg.length = " + msg.length + "; msglen = " + msglen);
			return -2;
		}
		// The check needs 32 bytes; only sha256buf[0..31] is written.
		if(sha256buf==null || sha256buf.length<32) {
			if(sha256buf==null) 
				Log.e("ArqEncryption.sha256" , "Bad args: sha256buf == null.");
			else {
				Log.e("ArqEncryption.sha256" , "Bad args: sha256buf.length = " + sha256buf.length + " < 32");
			}
			return -2;
		}
		
		transceiver.setArqTimeOut();
		// call
		offset = 0;
		do {
			inLen = msglen>1023 ? 1023 : msglen;
			msglen -= inLen;
			byte SUB_FUNC;
			if(msglen==0)
				SUB_FUNC = 2; // last frame
			else
				SUB_FUNC = (byte) (FIRST ? 0 : 1); // first / middle frame
			FIRST = false;
			transceiver.appendParameter(SUB_FUNC);
			for(int i=0; i<inLen; i++)
				inbuf[i] = msg[i+offset];
			transceiver.appendParameter(inbuf, inLen);
			
			if( sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_SHA256, transceiver) < 0 ) {
				Log.e("ArqEncryption.sha256", "IO Error!");
				return -1;
			}
			frameCount++;
			// 先判错误码
			respond = transceiver.getFrameRespond();
			if(respond != ENCRYPTION_SUCCESS) {
				Log.e("ArqEncryption.sha256", "return frame with respond = " + respond);
				return -4;
			}
			// check areas
			transceiver.getFrameData(area, 0, 2);
			int recvCount = (int) ArqConverts.bcd2Dec(area, 2);
			if(recvCount!=frameCount) {
				Log.e("ArqEncryption.sha256", "return frame Count = " + recvCount + " != " + frameCount);
				return -3;
			}
			// update offset
			offset += inLen;
		} while(msglen>0);
		
		int ret = transceiver.getFrameDataLen();
		// 34 = 2 counter bytes + 32 digest bytes, so the digest is copied from offset 2.
		if(ret==34) {
			ret  = transceiver.getFrameData(sha256buf, 2, 32);
			if(ret==32)
				return 0;
		} else {
			Log.e("ArqEncryption.sha256", "Frame data length != 34.");
		}
		Log.e("ArqEncryption.sha256", "unknown error: respond = " + respond + "; ret = " + ret);
		return -5;
	}
	
	
	/**
	 * Sends hs as one byte, the first 8 bytes of keybuf and datalen bytes of data, then returns
	 * the reply length copied into recbuf. Returns -3 or -4 for the device's set-key or operation
	 * error codes, and -5 otherwise.
	 */
	public int desOperation(int hs, byte[] keybuf, byte[] databuf, int datalen, byte[] recbuf) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if(keybuf==null || keybuf.length<8) {
			if(keybuf==null) 
				Log.e("ArqEncryption.desOperation" , "Bad args: keybuf == null.");
			else
				Log.e("ArqEncryption.desOperation" , "Bad args: keybuf.length = " + keybuf.length + " < 8");
			return -2;
		}

		// datalen must be a multiple of 8, so 16 passes and 12 fails with a remainder of 4;
		// datalen 0 also passes.
		if(databuf==null || databuf.length<datalen || datalen%8!=0) {
			if(databuf==null)
				Log.e("ArqEncryption.desOperation", "Bad args: databuf == null.");
			else if(databuf.length<datalen)
				Log.e("ArqEncryption.desOperation", "Bad args: databuf.length = " + databuf.length + "; datalen = " + datalen);
			else
				Log.e("ArqEncryption.desOperation", "Bad args: datalen % 8 = " + datalen%8 + " != 0");
			return -2;
		}
		if(recbuf==null) {
			Log.e("ArqEncryption.desOperation", "Bad args: recbuf == null.");
			return -2;
		}
		
		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte) hs); // HS
		// Only 8 key bytes are sent, even if keybuf is longer.
		transceiver.appendParameter(keybuf, 8); // the DES key
		transceiver.appendParameter(databuf, datalen);
		
		int ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_DES, transceiver);
		if( ret < 0 ) {
			Log.e("ArqEncryption.desOperation", "IO Error!");
			return -1;
		}

		short respond = transceiver.getFrameRespond();
		// On success the whole reply is copied, so recbuf must be at least as long as the reply;
		// only a short copy falls through to the -5 branch below.
		if(respond == ENCRYPTION_SUCCESS) {
			int frameLen = transceiver.getFrameDataLen();
			ret = transceiver.getFrameData(recbuf, 0, frameLen);
			if(ret == frameLen)
				return ret;
		}
		// Only reached when respond was not success or the copy count differed from the reply
		// length.
		if(respond == ENCRYPTION_DES_SETKEY_ERROR) {
			Log.e("ArqEncryption.desOperation", "set des key failed.");
			return -3;
		} else if (respond == ENCRYPTION_DES_OPERATION_ERROR) {
			Log.e("ArqEncryption.desOperation", "des operation failed.");
			return -4;
		} else {
			Log.e("ArqEncryption.desOperation", "unknown error: respond = " + respond + "; ret = " + ret);
			return -5;
		}
	}


	/**
	 * Like desOperation, but the key length byte (16 or 24) is sent before the key, and the
	 * 0x0603/0x0604 respond codes map to -3 and -4.
	 */
	public int des3Operation(int hs, byte[] keybuf, int keylen, byte[] databuf, int datalen, byte[] recbuf) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if(keybuf==null || keybuf.length<keylen) {
			if(keybuf==null) 
				Log.e("ArqEncryption.des3Operation" , "Bad args: keybuf == null.");
			else
				Log.e("ArqEncryption.des3Operation" , "Bad args: keybuf.length = " + keybuf.length + " < keylen = " +keylen);
			return -2;
		}
		// keylen is checked after the buffer-length test, so keylen 32 with a 32-byte keybuf still
		// fails here with -2.
		if(keylen!=16 && keylen!=24) {
			Log.e("ArqEncryption.des3Operation" , "Only 16/24-Bytes keylen allowed. keylen = " + keylen);
			return -2;
		}

		if(databuf==null || databuf.length<datalen || datalen%8!=0) {
			if(databuf==null)
				Log.e("ArqEncryption.des3Operation", "Bad args: databuf == null.");
			else if(databuf.length<datalen)
				Log.e("ArqEncryption.des3Operation", "Bad args: databuf.length = " + databuf.length + "; datalen = " + datalen);
			else
				Log.e("ArqEncryption.des3Operation", "Bad args: datalen % 8 = " + datalen%8 + " != 0");
			return -2;
		}
		if(recbuf==null) {
			Log.e("ArqEncryption.des3Operation", "Bad args: recbuf == null.");
			return -2;
		}
		
		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte) hs); // HS
		transceiver.appendParameter((byte) keylen); // key length (16 or 24)
		// Exactly keylen bytes of keybuf are sent; any extra bytes are ignored.
		transceiver.appendParameter(keybuf, keylen); // the 3DES key
		transceiver.appendParameter(databuf, datalen);
		
		int ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_3DES, transceiver);
		if( ret < 0 ) {
			Log.e("ArqEncryption.des3Operation", "IO Error!");
			return -1;
		}

		short respond = transceiver.getFrameRespond();
		if(respond == ENCRYPTION_SUCCESS) {
			int frameLen = transceiver.getFrameDataLen();
			// Copies the full reply into recbuf, with the same length rule as in desOperation.
			ret = transceiver.getFrameData(recbuf, 0, frameLen);
			if(ret == frameLen)
				return ret;
		}
		if(respond == ENCRYPTION_3DES_SETKEY_ERROR) {
			Log.e("ArqEncryption.des3Operation", "set 3des key failed.");
			return -3;
		} else if (respond == ENCRYPTION_3DES_OPERATION_ERROR) {
			Log.e("ArqEncryption.des3Operation", "3des operation failed.");
			return -4;
		} else {
			Log.e("ArqEncryption.des3Operation", "unknown error: respond = " + respond + "; ret = " + ret);
			return -5;
		}
	}
	
	
	/**
	 * Sends the key index mk, the MAC data with its length encoded by appendParameterDec2Bcd at
	 * width 2, and an optional parameter block. Returns 0 once 8 result bytes are in recbuf;
	 * nonzero results of check83TypeRespond are returned unchanged; otherwise -3.
	 */
	public int macCalculate(int mk, byte[] macbuf, int maclen, byte[] parabuf, int paralen, byte[] recbuf) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if(macbuf==null || macbuf.length<maclen) {
			if(macbuf==null) 
				Log.e("ArqEncryption.macCalculate" , "Bad args: macbuf == null.");
			else
				Log.e("ArqEncryption.macCalculate" , "Bad args: macbuf.length = " + macbuf.length + " < maclen = " + maclen);
			return -2;
		}

		if(recbuf==null || recbuf.length<8) {
			if(recbuf==null)
				Log.e("ArqEncryption.macCalculate", "Bad args: recbuf == null.");
			else
				Log.e("ArqEncryption.macCalculate", "Bad args: recbuf.length = " + recbuf.length + " < 8");
			return -2;
		}
		
		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte) mk); // MK
		transceiver.appendParameterDec2Bcd(maclen, 2); // data len
		transceiver.appendParameter(macbuf, maclen);

		// A null parabuf or a paralen of 0 or less sends a zero length field, so a negative
		// paralen counts as no parameters rather than an error.
		if(parabuf!=null && paralen>0) { // parabuf is sent only when given, otherwise a zero length
			// An oversized paralen is caught here after the earlier fields are already appended,
			// so the method returns -2 without sending.
			if(paralen>parabuf.length) {
				Log.e("ArqEncryption.macCalculate", "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
				return -2;
			} else {
				transceiver.appendParameterDec2Bcd(paralen, 2); // parabuf len
				transceiver.appendParameter(parabuf, paralen); // data
			}
		} else {
			transceiver.appendParameterDec2Bcd(0, 2); // parabuf NULL
		}
		
		if( sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_MAC, transceiver) < 0 ) {
			Log.e("ArqEncryption.macCalculate", "IO Error!");
			return -1;
		}

		// Checked before the respond code; any nonzero value from check83TypeRespond goes back to
		// the caller as it is, alongside this method's own codes.
		int ret = transceiver.check83TypeRespond();
		if(ret!=0)
			return ret;
		
		short respond = transceiver.getFrameRespond();
		if(respond == ENCRYPTION_SUCCESS) {
			// fetch data length
			ret = transceiver.getFrameDataLen();
			// Any reply length other than 8, even one that is longer, is logged and gives -3.
			if(ret==8) { // fetch data
				ret = transceiver.getFrameData(recbuf, 0, 8);
				if(ret==8) return 0;
			} else {
				Log.e("ArqEncryption.macCalculate", "Frame data length = " + ret + " != 8");
			}
		}
		Log.e("ArqEncryption.macCalculate", "unknown error: respond = " + respond + "; ret = " + ret);
		return -3;
	}
	
	
	/**
	 * Sends the key index, the password with a one-byte length, and the account with a one-byte
	 * length (0 when account is null). Returns 0 once the 8-byte PIN block is in retPin.
	 */
	public int pinCipherText(int mk, String password, String account, byte[] retPin) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		// Passwords of 4 to 12 characters are accepted, e.g. "1234" passes and "123" gives -2.
		if(password==null || password.length()<4 || password.length()>12) {
			if(password==null) 
				Log.e("ArqEncryption.pinCipherText" , "Bad args: password == null.");
			else
				Log.e("ArqEncryption.pinCipherText" , "Bad args: password.length = " + password.length());
			return -2;
		}

		if(retPin==null || retPin.length<8) {
			if(retPin==null)
				Log.e("ArqEncryption.pinCipherText", "Bad args: retPin == null.");
			else
				Log.e("ArqEncryption.pinCipherText", "Bad args: retPin.length = " + retPin.length);
			return -2;
		}
		
		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte) mk); // MK
		// The length byte counts characters, and appendParameter takes that many bytes from
		// getBytes(), so the two agree when each character is one byte, as digits are.
		transceiver.appendParameter((byte) password.length()); // password length
		transceiver.appendParameter(password.getBytes(), password.length());
		if(account!=null) {
			// The account length is cast to a byte, so only its low 8 bits are sent.
			transceiver.appendParameter((byte) account.length()); // account len
			transceiver.appendParameter(account.getBytes(), account.length());
		} else {
			transceiver.appendParameter((byte) 0);
		}
		
		if( sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_PIN, transceiver) < 0 ) {
			Log.e("ArqEncryption.pinCipherText", "IO Error!");
			return -1;
		}

		int ret = transceiver.check83TypeRespond();
		if(ret!=0)
			return ret;
		
		short respond = transceiver.getFrameRespond();
		if(respond == ENCRYPTION_SUCCESS) {
			// fetch data length
			ret = transceiver.getFrameDataLen();
			if(ret==8) { // fetch data
				ret = transceiver.getFrameData(retPin, 0, 8);
				if(ret==8) return 0;
			} else {
				Log.e("ArqEncryption.pinCipherText", "Frame data length = " + ret + " != 8");
			}
		}
		Log.e("ArqEncryption.pinCipherText", "unknown error: respond = " + respond + "; ret = " + ret);
		return -3;
	}
	
	
	/**
	 * Request layout matches macCalculate, with the track data in place of MAC data. On success it
	 * returns the reply length after copying the reply into recbuf, or -2 if the reply is longer
	 * than recbuf.
	 */
	public int trackEncrypt(int mk, byte[] macbuf, int maclen, byte[] parabuf, int paralen, byte[] recbuf) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		// tail blank-checks
		if(macbuf==null || macbuf.length<maclen) {
			if(macbuf==null) 
				Log.e("ArqEncryption.trackCalculate" , "Bad args: macbuf == null.");
			else
				Log.e("ArqEncryption.trackCalculate" , "Bad args: macbuf.length = " + macbuf.length + " < maclen = " + maclen);
			return -2;
		}

		// recbuf must hold at least 8 bytes to pass, but a longer reply is also accepted if recbuf
		// is large enough for it.
		if(recbuf==null || recbuf.length<8) {
			if(recbuf==null)
				Log.e("ArqEncryption.trackCalculate", "Bad args: recbuf == null.");
			else
				Log.e("ArqEncryption.trackCalculate", "Bad args: recbuf.length = " + recbuf.length + " < 8");
			return -2;
		}
		
		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte) mk); // XTK
		transceiver.appendParameterDec2Bcd(maclen, 2); // track data len
		transceiver.appendParameter(macbuf, maclen);

		if(parabuf!=null && paralen>0) { // parabuf is sent only when given, otherwise a zero length
			if(paralen>parabuf.length) {
				Log.e("ArqEncryption.trackCalculate", "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
				return -2;
			} else {
				transceiver.appendParameterDec2Bcd(paralen, 2); // parabuf len
				transceiver.appendParameter(parabuf, paralen); // data
			}
		} else {
			transceiver.appendParameterDec2Bcd(0, 2); // parabuf NULL
		}
		
		if( sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_TRACK, transceiver) < 0 ) {
			Log.e("ArqEncryption.trackCalculate", "IO Error!");
			return -1;
		}

		int ret = transceiver.check83TypeRespond();
		if(ret!=0)
			return ret;
		
		short respond = transceiver.getFrameRespond();
		if(respond == ENCRYPTION_SUCCESS) {
			// fetch data length
			ret = transceiver.getFrameDataLen();
			// For example, a 16-byte reply with a 16-byte recbuf returns 16, while a 24-byte reply
			// into the same buffer returns -2 after the device has already answered.
			if(recbuf!=null && ret<=recbuf.length) { // fetch data
				transceiver.getFrameData(recbuf, 0, ret);
				return ret;
			} else {
				Log.e("ArqEncryption.trackCalculate", "Bad args: recbuf == null || ret > recbuf.length");
				return -2;
			}
		}
		Log.e("ArqEncryption.trackCalculate", "unknown error: respond = " + respond + "; ret = " + ret);
		return -3;
	}
	
	/**
	 * The timeout comes from pinInput rather than the default, and pinInput writes its own
	 * settings into the request after the key index. Returns 0 when an 8-byte result has been
	 * copied into recbuf.
	 */
	public int commPinInput(int mk, PinInput_II pinInput, int paralen, byte[] parabuf, byte[] recbuf) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		// tail blank-checks
		if(pinInput == null) {
			Log.e("pinInput","Bad args: result = " + pinInput);
			return -2;
		}
		
		// getTimeOutS() is scaled by 1000 before it is passed, so a value of 30 becomes 30000.
		transceiver.setArqTimeOut(pinInput.getTimeOutS() * 1000);
		transceiver.appendParameter((byte) mk);
		// 128-byte scratch area; outParam fills it from offset 0 and returns how many bytes to
		// send.
		byte[] binParam = new byte[128];
		transceiver.appendParameter(binParam, pinInput.outParam(binParam, 0));

		if(parabuf!=null && paralen>0) { // parabuf is sent only when given, otherwise a zero length
			if(paralen>parabuf.length) {
				Log.e("pinInput", "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
				return -2;
			} else {
				transceiver.appendParameterDec2Bcd(paralen, 2); // parabuf len
				transceiver.appendParameter(parabuf, paralen); // data
			}
		} else {
			transceiver.appendParameterDec2Bcd(0, 2); // parabuf NULL
		}
		
		if( sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_PIN, transceiver) < 0 ) {
			Log.e("pinInput", "IO Error!");
			return -1;
		}

		int ret = transceiver.check83TypeRespond();
		if(ret != 0)
			return ret;
		
		short respond = transceiver.getFrameRespond();
		if(respond == ENCRYPTION_SUCCESS) {
			// fetch data length
			ret = transceiver.getFrameDataLen();
			if(ret==8) { // fetch data
				// Copies exactly the 8 bytes just checked, so recbuf must have room for them.
				ret = transceiver.getFrameData(recbuf, 0, ret);
				if(ret==8) {
					return 0;
				}
			} else {
				Log.e("pinInput", "Frame data length = " + ret + " != 8");
			}
		}
		
		Log.e("pinInput", "serious error: respond = " + respond + "; ret = " + ret);
		return -3;
	}
	
	/**
	 * Same arguments, checks, request layout and result handling as macCalculate, sent under
	 * sub-command 9 instead of 5.
	 */
	public int commMac(int mk, byte[] macbuf, int maclen, byte[] parabuf, int paralen, byte[] recbuf) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		// tail blank-checks
		if(macbuf==null || macbuf.length<maclen) {
			if(macbuf==null) 
				Log.e("ArqEncryption.commMac" , "Bad args: macbuf == null.");
			else
				Log.e("ArqEncryption.commMac" , "Bad args: macbuf.length = " + macbuf.length + " < maclen = " + maclen);
			return -2;
		}

		if(recbuf==null || recbuf.length<8) {
			if(recbuf==null)
				Log.e("ArqEncryption.commMac", "Bad args: recbuf == null.");
			else
				Log.e("ArqEncryption.commMac", "Bad args: recbuf.length = " + recbuf.length + " < 8");
			return -2;
		}
		
		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte) mk);
		// Encoded by appendParameterDec2Bcd at width 2, as in the other MAC and track requests.
		transceiver.appendParameterDec2Bcd(maclen, 2); // data len
		transceiver.appendParameter(macbuf, maclen);

		if(parabuf!=null && paralen>0) { // parabuf is sent only when given, otherwise a zero length
			if(paralen>parabuf.length) {
				Log.e("ArqEncryption.commMac", "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
				return -2;
			} else {
				transceiver.appendParameterDec2Bcd(paralen, 2); // parabuf len
				transceiver.appendParameter(parabuf, paralen); // data
			}
		} else {
			transceiver.appendParameterDec2Bcd(0, 2); // parabuf NULL
		}
		
		if( sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_MAC, transceiver) < 0 ) { //发送指定消息类型，发送指定子功能和参数
			Log.e("ArqEncryption.commMac", "IO Error!");
			return -1;
		}
		int ret = transceiver.check83TypeRespond(); // 检查报文结果
		if(ret!=0)
			return ret;
		
		short respond = transceiver.getFrameRespond();  //得到结果
		if(respond == ENCRYPTION_SUCCESS) {   //如果返回结果为成功
			// fetch data length
			ret = transceiver.getFrameDataLen();
			// Only an 8-byte reply counts as success; any other length falls through to -3.
			if(ret==8) { // fetch data
				ret = transceiver.getFrameData(recbuf, 0, 8);
				if(ret==8) {
					return 0;
				}
			} else {
				Log.e("ArqEncryption.commMac", "Frame data length = " + ret + " != 8");
			}
		}
		Log.e("ArqEncryption.commMac", "unknown error: respond = " + respond + "; ret = " + ret);
		return -3;
	}
	
	/**
	 * Same request layout as commMac under sub-command 0x0a, but the reply length varies: it is
	 * copied into recbuf and returned when it fits, otherwise -2.
	 */
	public int commDataEncrypt(int mk, byte[] macbuf, int maclen, byte[] parabuf, int paralen, byte[] recbuf) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		// tail blank-checks
		if(macbuf==null || macbuf.length<maclen) {
			if(macbuf==null) 
				Log.e("ArqEncryption.commDataEncrypt" , "Bad args: macbuf == null.");
			else
				Log.e("ArqEncryption.commDataEncrypt" , "Bad args: macbuf.length = " + macbuf.length + " < maclen = " + maclen);
			return -2;
		}

		// recbuf needs at least 8 bytes here, yet the reply may be longer; the fit check below
		// decides.
		if(recbuf==null || recbuf.length<8) {
			if(recbuf==null)
				Log.e("ArqEncryption.commDataEncrypt", "Bad args: recbuf == null.");
			else
				Log.e("ArqEncryption.commDataEncrypt", "Bad args: recbuf.length = " + recbuf.length + " < 8");
			return -2;
		}
		
		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte) mk);
		transceiver.appendParameterDec2Bcd(maclen, 2); // data len
		transceiver.appendParameter(macbuf, maclen);

		if(parabuf!=null && paralen>0) { // parabuf is sent only when given, otherwise a zero length
			if(paralen>parabuf.length) {
				Log.e("ArqEncryption.commDataEncrypt", "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
				return -2;
			} else {
				transceiver.appendParameterDec2Bcd(paralen, 2); // parabuf len
				transceiver.appendParameter(parabuf, paralen); // data
			}
		} else {
			transceiver.appendParameterDec2Bcd(0, 2); // parabuf NULL
		}
		
		if( sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_DATA, transceiver) < 0 ) {
			Log.e("ArqEncryption.commDataEncrypt", "IO Error!");
			return -1;
		}

		int ret = transceiver.check83TypeRespond();
		if(ret!=0)
			return ret;
		
		short respond = transceiver.getFrameRespond();
		if(respond == ENCRYPTION_SUCCESS) {
			// fetch data length
			ret = transceiver.getFrameDataLen();
			// recbuf is already known to be non-null, so only the length comparison decides
			// between returning the byte count and returning -2.
			if(recbuf!=null && ret<=recbuf.length) { // fetch data
				transceiver.getFrameData(recbuf, 0, ret);
				return ret;
			} else {
				Log.e("ArqEncryption.commDataEncrypt", "Bad args: recbuf == null || ret > recbuf.length");
				return -2;
			}
		}
		Log.e("ArqEncryption.commDataEncrypt", "unknown error: respond = " + respond + "; ret = " + ret);
		return -3;
	}
	
	
	/**
	 * Packs the card number and the optional name into one GBK-encoded block, sends it with the
	 * key index and an optional parameter block, and returns the reply length copied into recbuf.
	 * A null cardno returns -2 without logging.
	 */
	public int commTrackEncrypt(int mk, String cardno, String catardName, byte[] parabuf, int paralen, byte[] recbuf) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		// tail blank-checks
		if(cardno==null) {
			return -2;
		}

		if(recbuf==null || recbuf.length<8) {
			if(recbuf==null)
				Log.e("ArqEncryption.commTrackEncrypt", "Bad args: recbuf == null.");
			else
				Log.e("ArqEncryption.commTrackEncrypt", "Bad args: recbuf.length = " + recbuf.length + " < 8");
			return -2;
		}
		
		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte) mk); // XTK

		// The track block is built as: a length byte, the cardno bytes, then a length byte and the
		// name bytes, or a single 0 when the name is null. For example, the four-digit card number
		// "6222" with no name gives 1 + 4 + 1 = 6 bytes.
		ByteArrayOutputStream data = null;
		try {
			data = new ByteArrayOutputStream();
			// The byte cast keeps only the low 8 bits of the encoded length.
			data.write((byte)cardno.getBytes("GBK").length);
			data.write(cardno.getBytes("GBK"));
			if(catardName!=null) {
				data.write((byte)catardName.getBytes("GBK").length);
				data.write(catardName.getBytes("GBK"));
			} else {
				data.write(0);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// toByteArray() is called for the length and again for the data; both calls return the
		// same content, so the length field matches the bytes sent.
		transceiver.appendParameterDec2Bcd(data.toByteArray().length, 2); // track data len
		transceiver.appendParameter(data.toByteArray(), data.toByteArray().length);

		// Handled the same way as in the other request builders: absent or non-positive lengths
		// send a zero length field.
		if(parabuf!=null && paralen>0) { // parabuf is sent only when given, otherwise a zero length
			if(paralen>parabuf.length) {
				Log.e("ArqEncryption.commTrackEncrypt", "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
				return -2;
			} else {
				transceiver.appendParameterDec2Bcd(paralen, 2); // parabuf len
				transceiver.appendParameter(parabuf, paralen); // data
			}
		} else {
			transceiver.appendParameterDec2Bcd(0, 2); // parabuf NULL
		}
		
		if( sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_TRACK, transceiver) < 0 ) {
			Log.e("ArqEncryption.commTrackEncrypt", "IO Error!");
			return -1;
		}

		int ret = transceiver.check83TypeRespond();
		if(ret!=0)
			return ret;
		
		short respond = transceiver.getFrameRespond();
		if(respond == ENCRYPTION_SUCCESS) {
			// fetch data length
			ret = transceiver.getFrameDataLen();
			// The returned value is the reply length; a reply longer than recbuf gives -2 and
			// nothing is copied.
			if(recbuf!=null && ret<=recbuf.length) { // fetch data
				transceiver.getFrameData(recbuf, 0, ret);
				return ret;
			} else {
				Log.e("ArqEncryption.commTrackEncrypt", "Bad args: recbuf == null || ret > recbuf.length");
				return -2;
			}
		}
		Log.e("ArqEncryption.commTrackEncrypt", "unknown error: respond = " + respond + "; ret = " + ret);
		return -3;
	}
}
