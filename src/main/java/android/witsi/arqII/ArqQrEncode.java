/*
 * Relays the steps of a QR payment exchange between the caller and the device under command type
 * 0xE5. Each method builds a fresh ArqSimpleTransceiver, sets its timeout, appends its fields and
 * calls sendRecvMessage with its own subcommand. The request methods (login, pre-order, pre-check)
 * copy the reply data into a caller buffer and return its length, while the reply methods forward
 * text and return 0. All methods use -1 for a failed exchange, -2 for a null or too-small caller
 * argument, -3 for ERR_QR_SETP, -4 for ERR_QR_SERVER and -5 for any other code. qrDmfPreRpData
 * also extracts the qr_code value with getStrVal and sends a rendered symbol along with the text.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.UnsupportedEncodingException;
import java.util.Locale;


public class ArqQrEncode extends ArqServerFunction
{
	private static final byte CMD_TYPE_QR = (byte)0xE5;
	private static final byte CMD_QR_LOGIN_RQ_DATA = (byte)0x01;
	private static final byte CMD_QR_LOGIN_RP_DATA = (byte)0x02;
	private static final byte CMD_QR_DMF_PRE_RQ_DATA = (byte)0x03;
	private static final byte CMD_QR_DMF_PRE_RP_DATA = (byte)0x04;

	private static final byte CMD_QR_PRE_CHK_RQ_DATA = (byte)0x05;
	private static final byte CMD_QR_PRE_CHK_RP_DATA = (byte)0x06;
	
	/**
	 * Device respond codes; both error codes carry the 0xE5 command type in their high byte.
	 */
	private static final short ERR_QR_SETP = (short)0xE501;
	private static final short ERR_QR_SERVER = (short)0xE502;
	private static final short QR_SUCCESS = (short)0x0000;
	
	public ArqQrEncode(Context c, ArqService as)
	{
		super(c, as);
	}
	
	/**
	 * Sends id, sessionid and orderid, each as a one-byte GBK length followed by the string. A
	 * null field is sent as a single 0 byte with no text. The cast keeps only the low 8 bits, so a
	 * 300-byte field is announced as 44.
	 */
	public int qrLoginReqData(String id, String sessionid, String orderid, byte[] buffer)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		try {
			if(id == null)
			{
				Rtep.appendParameter((byte)0);
			}
			else
			{
				Rtep.appendParameter((byte)id.getBytes("GBK").length);
				Rtep.appendParameter(id);
			}
			
			if(sessionid == null)
			{
				Rtep.appendParameter((byte)0);
			}
			else
			{
				Rtep.appendParameter((byte)sessionid.getBytes("GBK").length);
				Rtep.appendParameter(sessionid);
			}
			
			if(orderid == null)
			{
				Rtep.appendParameter((byte)0);
			}
			else
			{
				Rtep.appendParameter((byte)orderid.getBytes("GBK").length);
				Rtep.appendParameter(orderid);
			}
			
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		int ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_LOGIN_RQ_DATA, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqQrEncode.qrLoginRqData", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == QR_SUCCESS)
		{
			// prtlen is compared with buffer before copying, so a buffer of exactly that size is
			// accepted. The method returns prtlen, not the count that getFrameData reports.
			int prtlen = Rtep.getFrameDataLen();
			if(buffer != null)
			{
				if(buffer.length >= prtlen)
				{
					ret = Rtep.getFrameData(buffer, 0, prtlen);
					return prtlen;
				}
				else
				{
					return -2;
				}
			}
			else
			{
				return -2;
			}
		}
		else if(respond == ERR_QR_SETP)
		{
			return -3;
		}
		else if(respond == ERR_QR_SERVER)
		{
			return -4;
		}
		else
		{
			Log.e("ArqQrEncode.qrLoginRqData", "unknown error: respond = " + respond);
			return -5;
		}
	}

	/**
	 * Forwards the reply text as given, with no length prefix. A null text returns -2 without
	 * contacting the device.
	 */
	public int qrLoginRpData(String reponddata)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		if(reponddata != null)
		{
			Rtep.appendParameter(reponddata);
			int ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_LOGIN_RP_DATA, Rtep);
			if( ret < 0 )
			{
				Log.e("ArqQrEncode.qrLoginRpData", "IO Error!");
				return -1;
			}
			short respond = Rtep.getFrameRespond();
			if( respond == QR_SUCCESS)
			{
				return 0;
			}
			else if(respond == ERR_QR_SETP)
			{
				return -3;
			}
			else if(respond == ERR_QR_SERVER)
			{
				return -4;
			}
			else
			{
				Log.e("ArqQrEncode.qrLoginRpData", "unknown error: respond = " + respond);
				return -5;
			}
		}
		else
		{
			return -2;
		}
		
	}

	/**
	 * Asks for pre-order data for an amount. Reply copying and return codes follow qrLoginReqData.
	 */
	public int qrDmfPreReqData(double money, byte[] buffer)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		// The amount goes out as text with two decimals and a decimal point, so 12.5 becomes "12.50".
		Rtep.appendParameter(String.format(Locale.US, "%.2f", money));
		int ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_DMF_PRE_RQ_DATA, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqQrEncode.qrDmfPreRqData", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == QR_SUCCESS)
		{
			int prtlen = Rtep.getFrameDataLen();
			if(buffer != null)
			{
				if(buffer.length >= prtlen)
				{
					ret = Rtep.getFrameData(buffer, 0, prtlen);
					return prtlen;
				}
				else
				{
					return -2;
				}
			}
			else
			{
				return -2;
			}
		}
		else if(respond == ERR_QR_SETP)
		{
			return -3;
		}
		else if(respond == ERR_QR_SERVER)
		{
			return -4;
		}
		else
		{
			Log.e("ArqQrEncode.qrDmfPreRqData", "unknown error: respond = " + respond);
			return -5;
		}
		
	}
	
	/**
	 * Encodes praq with ZXing into a BitMatrix requested at 64x64 and packs it row by row, one bit
	 * per module, starting at the least significant bit of each byte. Width and height are taken
	 * from the matrix itself. It returns null for null input or when encoding throws.
	 */
	private byte[] makeQR(String praq)
	{
		QRCodeWriter qw = null;
		BitMatrix bb = null;
		byte[] prs = null;
		int i;
        if(praq == null)
			return null;
		
		qw = new QRCodeWriter();
		try {
			bb = qw.encode(praq, BarcodeFormat.QR_CODE, 64, 64);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// (bits + 7) / 8 rounds up so a partly filled last byte still has room: a 65x65 matrix has
		// 4225 bits and needs 529 bytes.
		prs = new byte[(bb.getHeight()*bb.getWidth() +7) / 8];
		int m = 0;
		
		for(i=0; i<bb.getHeight(); i++)
		{
			for(int j=0; j<bb.getWidth(); j++)
			{
				if(bb.get(j, i))
				{
					// m counts modules across all rows, so module (j, i) is bit i*width + j. For
					// example, m = 10 sets bit 2 of byte 1.
					prs[m/8] |= (1<<(m%8));
				}
				m ++;
			}
		}
		return prs;
	}
	
	/**
	 * Sends qdata with a width-2 length taken from its GBK size, then successid and errid as
	 * single bytes. Next come the symbol size read from qre after makeQR ran on it, and then the
	 * symbol bytes with their own width-2 length, or a zero length when none were made. A null
	 * qdata returns -2 before sending.
	 */
	public int qrDmfPreRpData(String qdata, int successid, int errid)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();

		byte[] bs = null;
		QrEncode qre = new QrEncode();
		try {
			// getStrVal returns null for a null qdata or a missing key, which leads to the
			// zero-length symbol field below.
			String s = getStrVal(qdata, "qr_code");
			if(s != null)
				bs = qre.makeQR(s.getBytes("GBK"));
			else
				bs = null;
		
	        if(qdata == null)
	            return -2;

			int len = qdata.getBytes("GBK").length;
			Rtep.appendParameterDec2Bcd(len, 2);
			Rtep.appendParameter(qdata);
			Rtep.appendParameter((byte)successid);
			Rtep.appendParameter((byte)errid);
			Rtep.appendParameter((byte)qre.getSymbleSize());
			if(bs != null)
			{
				Rtep.appendParameterDec2Bcd(bs.length, 2);
				Rtep.appendParameter(bs, bs.length);
			}
			else
			{
				Rtep.appendParameterDec2Bcd(0, 2);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_DMF_PRE_RP_DATA, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqQrEncode.qrPreChkRqData", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == QR_SUCCESS)
		{
			return 0;
		}
		else if(respond == ERR_QR_SETP)
		{
			return -3;
		}
		else if(respond == ERR_QR_SERVER)
		{
			return -4;
		}
		else
		{
			Log.e("ArqQrEncode.qrPreChkRqData", "unknown error: respond = " + respond);
			return -5;
		}
	}

	/**
	 * Sends the pre-check request with no parameters. Reply copying and return codes follow
	 * qrLoginReqData.
	 */
	public int qrPreChkReqData(byte[] buffer)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		int ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_PRE_CHK_RQ_DATA, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqQrEncode.qrPreChkRqData", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == QR_SUCCESS)
		{
			int prtlen = Rtep.getFrameDataLen();
			if(buffer != null)
			{
				if(buffer.length >= prtlen)
				{
					ret = Rtep.getFrameData(buffer, 0, prtlen);
					return prtlen;
				}
				else
				{
					return -2;
				}
			}
			else
			{
				return -2;
			}
		}
		else if(respond == ERR_QR_SETP)
		{
			return -3;
		}
		else if(respond == ERR_QR_SERVER)
		{
			return -4;
		}
		else
		{
			Log.e("ArqQrEncode.qrPreChkRqData", "unknown error: respond = " + respond);
			return -5;
		}
		
	}

	/**
	 * Forwards the pre-check reply text under subcommand 0x06, following the same rules as
	 * qrLoginRpData.
	 */
	public int qrPreChkRpData(String reponddata)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		if(reponddata != null)
		{
			Rtep.appendParameter(reponddata);
			int ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_PRE_CHK_RP_DATA, Rtep);
			if( ret < 0 )
			{
				Log.e("ArqQrEncode.qrPreChkRqData", "IO Error!");
				return -1;
			}
			short respond = Rtep.getFrameRespond();
			if( respond == QR_SUCCESS)
			{
				return 0;
			}
			else if(respond == ERR_QR_SETP)
			{
				return -3;
			}
			else if(respond == ERR_QR_SERVER)
			{
				return -4;
			}
			else
			{
				Log.e("ArqQrEncode.qrPreChkRqData", "unknown error: respond = " + respond);
				return -5;
			}
		}
		else
		{
			return -2;
		}
		
	}
	
	/**
	 * Pulls the value after key v from flat key:value text. It runs from just past the first ':'
	 * after v up to the next ',', or the next '}' when no comma follows, or the end when neither
	 * does. One pair of quotes around the value is dropped, so {qr_code:"abc"} gives abc.
	 */
	private String getStrVal(String s, String v)
	{
		int i;
		int e;
		String s1;
		if(s == null || v == null)
			return null;
		
		i = s.indexOf(v);
		if(i >= 0)
		{
			s1 = s.substring(i+v.length());
			// Without a ':' indexOf gives -1, so i becomes 0 and the value starts right after the
			// key.
			i = s1.indexOf(":") + 1;
			e = s1.indexOf(",");
			if(e < 0)
			{
				e = s1.indexOf("}");
			}
			if(e < 0)
			{
				e = s1.length();
			}
			// Tracing {qr_code:"abc"}: s1 is :"abc"}, the quote sits at i = 1 and the '}' at e =
			// 6. They become 2 and 5, and substring(2, 5) is abc.
			if(s1.indexOf("\"") == i)
			{
				i++;
				e--;
			}
			return s1.substring(i, e);

		}
		
		return null;
	}
	
}
