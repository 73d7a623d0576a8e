/*
 * Client-side wrappers for file commands run on a remote peer. Each public method checks its
 * arguments, packs them into a new ArqSimpleTransceiver, sends command type 8 with a per-operation
 * sub-command through the inherited sendRecvMessage, and then decodes the reply frame. Calls keep
 * no state between them; the handle that open returns is the fd that close, read, write and lseek
 * take. Results follow one scheme: a non-negative value on success, -1 when the exchange fails, -2
 * for rejected arguments, -3 for the operation's own failure code and -4 for any other reply
 * (getFileSize uses -3 for every non-success reply), while a nonzero value from check50TypeRespond
 * is passed back unchanged.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqFileOps extends ArqServerFunction {

	/**
	 * Values of the reply frame's respond field; each method treats only success and its own
	 * failure code specially, and any other value becomes the generic error return.
	 */
	private static final short FILEOPS_SUCCESS = 0;
	private static final short FILEOPS_OPEN_FAILED = 0x0801;
	private static final short FILEOPS_CLOSE_FAILED = 0x0802;
	private static final short FILEOPS_READ_FAILED = 0x0803;
	private static final short FILEOPS_WRITE_FAILED = 0x0804;
	private static final short FILEOPS_LSEEK_FAILED = 0x0805;
	private static final short FILEOPS_UNLINK_FAILED = 0x0806;
	
	/**
	 * Command type sent with every request in this class, followed by one of the sub-command bytes
	 * below that picks the operation.
	 */
	private static final byte CMD_TYPE_FILEOPS	=	8;
	private static final byte CMD_FILEOPS_OPEN     =	1;
	private static final byte CMD_FILEOPS_CLOSE    =	2;
	private static final byte CMD_FILEOPS_READ     =	3;
	private static final byte CMD_FILEOPS_WRITE    =	4;
	private static final byte CMD_FILEOPS_LSEEK    =	5;
	private static final byte CMD_FILEOPS_UNLINK   =	6;
	private static final byte CMD_FILEOPS_GETSIZE  =	7;
	
	public ArqFileOps(Context ctx, ArqService svc) {
		super(ctx, svc);
	}
	
	/**
	 * Asks the peer to open filename with oflag and returns the handle it reports, decoded from a
	 * 4-byte BCD reply. The request is oflag as one byte, the name's byte count as one byte, then
	 * the US-ASCII name bytes; names longer than 13 characters are rejected before anything is
	 * sent.
	 */
	public int open(String filename, int oflag) {
		// Argument-error result, also returned if the US-ASCII encoding is not available.
		int ret = -2;
		byte []data = new byte[4];
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		byte []fname = null;
		
		if(filename == null || filename.length() > 13) {
			if(filename == null) {
				Log.e("ArqFileOps.open", "Bad args: filename == null.");
			} else {
				Log.e("ArqFileOps.open", "Bad args: filename.length = " + filename.length() + " > 13");
			}
			return ret;
		}
		srt.setArqTimeOut();
		try {
			fname = filename.getBytes("US-ASCII");
			// Only the low 8 bits of oflag are sent.
			srt.appendParameter((byte)oflag);
			srt.appendParameter((byte)fname.length);
			srt.appendParameter(fname, fname.length);
		} catch(UnsupportedEncodingException e) {
			Log.e("ArqFileOps.open", "Unsupported character set, bad args");
			return ret;
		}
		
		ret = sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_OPEN, srt);
		if(ret < 0) {
			Log.e("ArqFileOps.open", "IO Error!");
			return -1;
		}
		// A nonzero result from this check goes straight back to the caller, before any respond
		// code is examined.
		ret = srt.check50TypeRespond();
		if(ret != 0) {
			return ret;
		}
		short respond = srt.getFrameRespond();
		if(FILEOPS_SUCCESS == respond) {
			// The reply data must be exactly 4 bytes. For example, a 3-byte reply logs the
			// mismatch, and because respond is success rather than the open-failure code, the call
			// ends in -4.
			ret = srt.getFrameDataLen();
			if(ret == 4) {
				ret = srt.getFrameData(data, 0, 4);
				if(ret == 4) {
					return (int) ArqConverts.bcd2Dec(data,4);
				}
			} else {
				Log.e("ArqFileOps.open", "Frame data length = " + ret + " != 4");
			}
		}
		if(FILEOPS_OPEN_FAILED == respond) {
			Log.e("ArqFileOps.open", "open or create file failed.");	
			return -3;
		} else {
			Log.e("ArqFileOps.open", "unknown error: respond = " + respond + "; ret = " + ret);
			return -4;
		}
	}
	
	/**
	 * Releases a handle. fd must be non-negative and is sent as 4-byte BCD. Returns 0 on success,
	 * -3 when the peer reports a close failure, -4 for other replies.
	 */
	public int close(int fd) {
		int ret = -2;
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		
		if(fd < 0) {
			Log.e("ArqFileOps.close", "Bad args.");
			return ret;
		}
		srt.setArqTimeOut();
		srt.appendParameterDec2Bcd(fd, 4);		
		
		ret = sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_CLOSE, srt);
		if(ret < 0) {
			Log.e("ArqFileOps.close", "IO Error!");
			return -1;
		}
		ret = srt.check50TypeRespond();
		if(ret != 0) {
			return ret;
		}
		short respond = srt.getFrameRespond();	
		if(FILEOPS_SUCCESS == respond) {
			Log.i("ArqFileOps.close", "file close success.");
			return 0;
		}
		if(FILEOPS_CLOSE_FAILED == respond) {
			Log.e("ArqFileOps.close", "file close failed.");	
			return -3;
		} else {
			Log.e("ArqFileOps.close", "unknown error: respond = " + respond);
			return -4;
		}
	}

	/**
	 * Reads into rbuf and returns the byte count the peer reports. rlen must be 0 to 1020 and no
	 * larger than rbuf. The reply starts with a 2-byte BCD count, and the data fetched next must
	 * match that count; otherwise the success path falls through to -4.
	 */
	public int read(int fd, byte[] rbuf, int rlen){
		int ret = -2;
		byte[] data = new byte[2];
		int len;
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		
		if(fd < 0) {
			Log.e("ArqFileOps.read", "Bad args: handle = " + fd);
			return ret;
		}
		if(rlen > 1020 || rlen < 0) {
			Log.e("ArqFileOps.read", "Bad args: rlen = " + rlen);
			return ret;
		}
		if(rbuf == null || rbuf.length < rlen) {
			if(rbuf == null) {
				Log.e("ArqFileOps.read", "Bad args: rbuf == null.");
			} else {
				Log.e("ArqFileOps.read", "Bad args: rbuf.length = " + rbuf.length + "; rlen = " + rlen);
			}
			return ret;
		}
		srt.setArqTimeOut();
		srt.appendParameterDec2Bcd(fd, 4);
		// The requested length goes as 2-byte BCD after the 4-byte BCD handle.
		srt.appendParameterDec2Bcd(rlen, 2);
		
		ret = sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_READ, srt);
		if(ret < 0) {
			Log.e("ArqFileOps.read", "IO Error!");
			return -1;
		}
		ret = srt.check50TypeRespond();
		if(ret != 0) {
			return ret;
		}
		short respond = srt.getFrameRespond();	
		if(FILEOPS_SUCCESS == respond) {
			ret = srt.getFrameData(data, 0, 2);
			if(ret == 2) {
				len = (int) ArqConverts.bcd2Dec(data, 2);
				// The second argument here is 2, whereas the count above was read with 0; the
				// returned size is compared with the decoded count.
				ret = srt.getFrameData(rbuf, 2, len);
				if(ret == len) {
					return len;
				}
			} else {
				Log.e("ArqFileOps.read", "Got 2-Bytes BCD failed.");
			}
		}
		if(FILEOPS_READ_FAILED == respond) {
			Log.e("ArqFileOps.read", "read file failed.");	
			return -3;
		} else {
			Log.e("ArqFileOps.read", "unknown error: respond = " + respond + "; ret = " + ret);
			return -4;
		}
	}
	
	/**
	 * Sends wlen bytes of wbuf (0 to 1018, and within wbuf) after the 4-byte BCD handle and a
	 * 2-byte BCD length. Returns the count the peer reports as written, decoded from a 2-byte BCD
	 * reply. A success reply whose count cannot be read yields -4.
	 */
	public int write(int fd, byte[] wbuf, int wlen){
		
		int ret = -2;
		byte[] data = new byte[2];
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		
		if(fd < 0) {
			Log.e("ArqFileOps.write", "Bad args: handle = " + fd);
			return ret;
		}
		if(wlen > 1018 || wlen < 0) {
			Log.e("ArqFileOps.write", "Bad args: wlen = " + wlen);
			return ret;
		}
		if(wbuf == null || wbuf.length < wlen) {
			if(wbuf == null) {
				Log.e("ArqFileOps.write", "Bad args: wbuf == null.");
			} else {
				Log.e("ArqFileOps.write", "Bad args: wbuf.length = " + wbuf.length + "; wlen = " + wlen);
			}
			return ret;
		}
		srt.setArqTimeOut();
		srt.appendParameterDec2Bcd(fd, 4);
		srt.appendParameterDec2Bcd(wlen, 2);
		srt.appendParameter(wbuf, wlen);
		
		ret = sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_WRITE, srt);
		if(ret < 0) {
			Log.e("ArqFileOps.write", "IO Error!");
			return -1;
		}
		ret = srt.check50TypeRespond();
		if(ret != 0) {
			return ret;
		}
		short respond = srt.getFrameRespond();	
		if(FILEOPS_SUCCESS == respond) {
			ret = srt.getFrameData(data, 0, 2);
			if(ret == 2) {
				return (int) ArqConverts.bcd2Dec(data, 2);
			}
		}
		if(FILEOPS_WRITE_FAILED == respond) {
			Log.e("ArqFileOps.write", "write file failed.");	
			return -3;
		} else {
			Log.e("ArqFileOps.write", "unknown error: respond = " + respond + "; ret = " + ret);
			return -4;
		}
	}
	
	/**
	 * Sends the handle and offset as 4-byte BCD and whence as one byte, and returns the position
	 * decoded from a 4-byte BCD reply. Only fd is checked locally; offset is sent as given, and
	 * only the low 8 bits of whence are sent.
	 */
	public int lseek(int fd, int offset, int whence){
		int ret = -2;
		byte[] data = new byte[4];
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		if(fd < 0) {
			Log.e("ArqFileOps.lseek", "Bad args: handle = " + fd);
			return ret;
		}
		srt.setArqTimeOut();
		srt.appendParameterDec2Bcd(fd, 4);
		srt.appendParameterDec2Bcd(offset, 4);
		srt.appendParameter((byte)whence);
		
		ret = sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_LSEEK, srt);
		if(ret < 0) {
			Log.e("ArqFileOps.lseek", "IO Error!");
			return -1;
		}
		ret = srt.check50TypeRespond();
		if(ret != 0) {
			return ret;
		}
		short respond = srt.getFrameRespond();	
		if(FILEOPS_SUCCESS == respond) {
			ret = srt.getFrameData(data, 0, 4);
			if(ret == 4) {
				return (int) ArqConverts.bcd2Dec(data, 4);
			}
		}
		if(FILEOPS_LSEEK_FAILED == respond) {
			Log.e("ArqFileOps.lseek", "lseek file failed.");	
			return -3;
		} else {
			Log.e("ArqFileOps.lseek", "unknown error: respond = " + respond + "; ret = " + ret);
			return -4;
		}
	}
	
	/**
	 * Deletes a file by name. The name is encoded as in open, but without the flag byte. Returns 0
	 * on success and -3 on the peer's unlink failure code.
	 */
	public int unlink(String filename){
		int ret = -2;
		byte[] fname = null;
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		
		if(filename == null || filename.length() > 13) {
			if(filename == null) {
				Log.e("ArqFileOps.unlink", "Bad args: filename == null.");
			} else {
				Log.e("ArqFileOps.unlink", "Bad args: filename.length = " + filename.length() + " > 13");
			}
			return ret;
		}
		srt.setArqTimeOut();
		try {
			fname = filename.getBytes("US-ASCII");
			srt.appendParameter((byte)fname.length);
			srt.appendParameter(fname, fname.length);
		} catch(UnsupportedEncodingException e) {
			Log.e("ArqFileOps.unlink", "Unsupported character set, bad args");
			return ret;
		}
		
		ret = sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_UNLINK, srt);
		if(ret < 0) {
			Log.e("ArqFileOps.unlink", "IO Error!");
			return -1;
		}
		ret = srt.check50TypeRespond();
		if(ret != 0) {
			return ret;
		}
		short respond = srt.getFrameRespond();
		if(FILEOPS_SUCCESS == respond) {
			Log.i("ArqFileOps.unlink", "unlink file success.");
			return 0;
		} 
		if(FILEOPS_UNLINK_FAILED == respond) {
			Log.e("ArqFileOps.unlink", "unlink file failed.");	
			return -3;
		} else {
			Log.e("ArqFileOps.unlink", "unknown error: respond = " + respond);	
			return -4;
		}
	}
	
	/**
	 * Gets a file's size by name, with the name encoded as in unlink, and decodes the size from a
	 * 4-byte BCD reply. There is no dedicated failure code: any reply other than success with
	 * exactly 4 data bytes returns -3.
	 */
	public int getFileSize(String filename){
		int ret = -2;
		byte[] fname = null;
		byte[] data =  new byte[4];
		ArqSimpleTransceiver srt = new ArqSimpleTransceiver();
		
		if(filename == null || filename.length() > 13) {
			if(filename == null) {
				Log.e("ArqFileOps.getFileSize", "Bad args: filename == null.");
			} else {
				Log.e("ArqFileOps.getFileSize", "Bad args: filename.length = " + filename.length() + " > 13");
			}
			return ret;
		}
		srt.setArqTimeOut();
		try {
			fname = filename.getBytes("US-ASCII");
			srt.appendParameter((byte)fname.length);
			srt.appendParameter(fname, fname.length);
		} catch(UnsupportedEncodingException e) {
			Log.e("ArqFileOps.getFileSize", "Unsupported character set, bad args");
			return ret;
		}
		
		ret = sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_GETSIZE, srt);
		if(ret < 0) {
			Log.e("ArqFileOps.getFileSize", "IO Error!");
			return -1;
		}
		ret = srt.check50TypeRespond();
		if(ret != 0) {
			return ret;
		}
		short respond = srt.getFrameRespond();	
		if(FILEOPS_SUCCESS == respond) {
			ret = srt.getFrameDataLen();
			if(ret == 4) {
				ret = srt.getFrameData(data, 0, 4);
				if(ret == 4) {
					return (int) ArqConverts.bcd2Dec(data,4);
				}
			} else {
				Log.e("ArqFileOps.getFileSize", "Frame data length = " + ret + " != 4");
			}
		}
		
		Log.e("ArqFileOps.getFileSize", "unknown error: respond = " + respond + "; ret = " + ret);	
		return -3;
	}
	
}
