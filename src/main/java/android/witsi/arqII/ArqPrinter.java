/*
 * Drives a printer over the Arq link. Every public method builds a fresh ArqSimpleTransceiver,
 * sets its timeout, appends that operation's parameter bytes and calls sendRecvMessage with
 * printer command type 0x09 and a per-operation subcommand. The reply's 16-bit respond code is
 * then mapped to an int: 0 for PRINTER_SUCCESS, -1 when the exchange itself returns a negative
 * value, and other negative values for the operation's own failure code or an unrecognized one. No
 * fields are shared between calls; the only state is whatever ArqServerFunction keeps from the
 * constructor.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqPrinter extends ArqServerFunction
{
	/**
	 * Command type sent with every request in this class; each CMD_ constant below is the
	 * subcommand that picks the operation.
	 */
	private static final byte CMD_TYPE_PRINTER = (byte)0x09;
	private static final byte CMD_PRINTER_INIT = (byte)0x01;
	private static final byte CMD_FONT_INIT = (byte)0x02;
	private static final byte CMD_GET_STATUS = (byte)0x03;
	private static final byte CMD_SET_GREY = (byte)0x04;
	private static final byte CMD_PRINT_DATA = (byte)0x05;
	private static final byte CMD_PRINT_IMAGE = (byte)0x06;
	private static final byte CMD_SET_SPACING = (byte)0x07;
	private static final byte CMD_SET_UNDERLINE = (byte)0x08;
	private static final byte CMD_PRINT_SATRT = (byte)0x09;

	/**
	 * Respond codes read from the reply. Failure codes have high byte 0x09, and for subcommands
	 * 0x01 to 0x07 the low byte equals the subcommand. Underline (0x08) shares 0x0907 with
	 * spacing, and start (0x09) expects 0x0908.
	 */
	private static final short PRINTER_SUCCESS = (short)0x0000;
	private static final short PRINTER_INIT_FAILED = (short)0x0901;
	private static final short PRINTER_FONT_FAILED = (short)0x0902;
	private static final short PRINTER_GET_STATE_FAILED = (short)0x0903;
	private static final short PRINTER_GREY_FAILED = (short)0x0904;
	private static final short PRINTER_PRINT_STRING_FAILED = (short)0x0905;
	private static final short PRINTER_PRINT_IMAGE_FAILED = (short)0x0906;
	private static final short PRINTER_FORMAT_FAILED = (short)0x0907;
	private static final short PRINTER_START_FAILED = (short)0x0908;

	
	public ArqPrinter(Context c, ArqService as)
	{
		super(c, as);
	}
	
	/**
	 * Sends the init subcommand with no parameters. Returns 0, -1 when the exchange fails, -2 for
	 * PRINTER_INIT_FAILED and -3 for any other respond code.
	 */
	public int initPrinter()
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		// A negative ret means the exchange failed, so the respond code is never read in that
		// case.
		int ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINTER_INIT, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqPrinter.initPrinter", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == PRINTER_SUCCESS)
		{
			Log.i("ArqPrinter.initPrinter", "Printer init success.");
			return 0;
		}
		else if(respond == PRINTER_INIT_FAILED)
		{
			Log.e("ArqPrinter.initPrinter", "printer init failed.");
			return -2;
		}
		else
		{
			Log.e("ArqPrinter.initPrinter", "unknown error: respond = " + respond);
			return -3;
		}
	}
	
	/**
	 * Sends width and then height, each cut to its low 8 bits by the byte cast, so 260 goes out as
	 * 4. PRINTER_FONT_FAILED gives -2 and any other non-success code gives -3.
	 */
	public int setPrintFont(int fw, int fh)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		Rtep.appendParameter((byte)fw);
		Rtep.appendParameter((byte)fh);
		int ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_FONT_INIT, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqPrinter.setPrintFont", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == PRINTER_SUCCESS)
		{
			return 0;
		}
		else if(respond == PRINTER_FONT_FAILED)
		{
			Log.e("ArqPrinter.setPrintFont", "printer font err.");
			return -2;
		}
		else
		{
			Log.e("ArqPrinter.setPrintFont", "unknown error: respond = " + respond + "; ret = " + ret);
			return -3;
		}
	}
	
	/**
	 * Copies one status byte into stabuf[0]. Unlike the other methods, -2 here means a null
	 * stabuf, and it returns before anything is sent. A device failure gives -3 and anything else
	 * that is not a clean one-byte success gives -4.
	 */
	public int getStatus(byte[] stabuf)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		if(stabuf == null)
		{
			Log.e("ArqPrinter.getStatus", "Bad args: stabuf == null.");
			return -2;
		}
		Rtep.setArqTimeOut();
		int ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_GET_STATUS, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqPrinter.getStatus", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == PRINTER_SUCCESS)
		{
			// A success reply with any data length other than one, including zero, drops through
			// to the checks below and returns -4.
			if(Rtep.getFrameDataLen() == 1)
			{
				if((ret = Rtep.getFrameData(stabuf, 0, 1)) == 1)
				{
					return 0;
				}
			}
			else
			{
				Log.e("ArqPrinter.getStatus", "Got Frame data length failed.");
			}
		}
		// Reached for every non-success code, and also for a success reply whose byte was not
		// taken, in which case respond is still PRINTER_SUCCESS and the result is -4.
		if(respond == PRINTER_GET_STATE_FAILED )
		{
			Log.e("ArqPrinter.getStatus", "printer get state err.");
			return -3;
		}
		else
		{
			Log.e("ArqPrinter.getStatus", "unknown error: respond = " + respond + "; ret = " + ret);
			return -4;
		}
	}
	
	
	/**
	 * Sends one grey-level byte, the low 8 bits of igey. PRINTER_GREY_FAILED gives -2 and other
	 * non-success codes give -3.
	 */
	public int setGrey(int igey)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		Rtep.appendParameter((byte)igey);
		int ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_SET_GREY, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqPrinter.setHeatTime", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == PRINTER_SUCCESS)
		{
			Log.i("ArqPrinter.setHeatTime", "set heat time success.");
			return 0;
		}
		else if(respond == PRINTER_GREY_FAILED)
		{
			Log.e("ArqPrinter.setHeatTime", "printer set grey err.");
			return -2;
		}
		else
		{
			Log.e("ArqPrinter.setHeatTime", "unknown error: respond = " + respond);
			return -3;
		}
	}
	
	/**
	 * Encodes s as GBK and sends its length through appendParameterDec2Bcd with width 2, followed
	 * by the bytes. A null s returns -2 before anything is sent, PRINTER_PRINT_STRING_FAILED gives
	 * -3 and other codes give -4.
	 */
	public int printData(String s)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		byte[] bs = null;
		try
		{
			if(s == null)
			{
				Log.e("ArqPrinter.printData", "Bad args: data == null.");
				return -2;
			}
			bs = s.getBytes("GBK");
			// The limit counts encoded bytes, not characters: 600 Chinese characters take 1200 GBK
			// bytes and are refused with -2.
			if(bs.length > 1024)
			{
				Log.e("ArqPrinter.printData", "Bad args: data.length > 1024");
				return -2;
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		Rtep.setArqTimeOut();
		Rtep.appendParameterDec2Bcd(bs.length, 2);
		Rtep.appendParameter(bs, bs.length);
		int ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINT_DATA, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqPrinter.printData", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == PRINTER_SUCCESS)
		{
			return 0;
		}
		else if(respond == PRINTER_PRINT_STRING_FAILED)
		{
			Log.e("ArqPrinter.printData", "printer data failed.");
			return -3;
		}
		else
		{
			Log.e("ArqPrinter.printData", "unknown error: respond = " + respond + "; ret = " + ret);
			return -4;
		}
	}
	

	/**
	 * Sends x and y, each through appendParameterDec2Bcd with width 2, then width as one byte, so
	 * 300 is sent as 44. After that come the image length, also width 2, and the image bytes. A
	 * null image or one over 1024 bytes returns -2 without sending.
	 */
	public int printImage(int x, int y, int width, byte[] img)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		if(img == null)
		{
			Log.e("ArqPrinter.printImage", "Bad args: img == null.");
			return -2;
		}
		if(img.length > 1024)
		{
			Log.e("ArqPrinter.printImage", "Bad args: img.length > 1024");
			return -2;
		}
		Rtep.setArqTimeOut();
		Rtep.appendParameterDec2Bcd(x, 2);
		Rtep.appendParameterDec2Bcd(y, 2);
		Rtep.appendParameter((byte)width);
		Rtep.appendParameterDec2Bcd(img.length, 2);
		Rtep.appendParameter(img, img.length);
		int ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINT_IMAGE, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqPrinter.printImage", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == PRINTER_SUCCESS)
		{
			Log.i("ArqPrinter.printImage", "Close printer success.");
			return 0;
		}
		else if(respond == PRINTER_PRINT_IMAGE_FAILED)
		{
			Log.e("ArqPrinter.printImage", "printer image failed.");
			return -3;
		}
		else
		{
			Log.e("ArqPrinter.printImage", "unknown error: respond = " + respond);
			return -4;
		}
	}
	

	/**
	 * Sends three bytes, each the low 8 bits of its argument. PRINTER_FORMAT_FAILED gives -2 and
	 * other non-success codes give -3.
	 */
	public int setSpacing(int byte1, int byte2, int byte3)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		Rtep.appendParameter((byte)byte1);
		Rtep.appendParameter((byte)byte2);
		Rtep.appendParameter((byte)byte3);
		int ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_SET_SPACING, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqPrinter.printImage", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == PRINTER_SUCCESS)
		{
			Log.i("ArqPrinter.printImage", "Close printer success.");
			return 0;
		}
		else if(respond == PRINTER_FORMAT_FAILED)
		{
			Log.e("ArqPrinter.printImage", "printer set format err.");
			return -2;
		}
		else
		{
			Log.e("ArqPrinter.printImage", "unknown error: respond = " + respond);
			return -3;
		}
	}

	/**
	 * Encodes the flag as one byte, 1 for true and 0 for false. It maps the same
	 * PRINTER_FORMAT_FAILED code as setSpacing to -2.
	 */
	public int setUnderline(boolean bunderline)
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		if(bunderline)
			Rtep.appendParameter((byte)1);
		else
			Rtep.appendParameter((byte)0);
		int ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_SET_UNDERLINE, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqPrinter.printImage", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == PRINTER_SUCCESS)
		{
			Log.i("ArqPrinter.printImage", "Close printer success.");
			return 0;
		}
		else if(respond == PRINTER_FORMAT_FAILED)
		{
			Log.e("ArqPrinter.printImage", "printer set format err.");
			return -2;
		}
		else
		{
			Log.e("ArqPrinter.printImage", "unknown error: respond = " + respond);
			return -3;
		}
	}
	

	/**
	 * Sends subcommand 0x09 with no parameters and checks for PRINTER_START_FAILED (0x0908), which
	 * it maps to -2. Other non-success codes give -3.
	 */
	public int startPrinter()
	{
		ArqSimpleTransceiver Rtep = new ArqSimpleTransceiver();
		Rtep.setArqTimeOut();
		int ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINT_SATRT, Rtep);
		if( ret < 0 )
		{
			Log.e("ArqPrinter.printImage", "IO Error!");
			return -1;
		}
		short respond = Rtep.getFrameRespond();
		if( respond == PRINTER_SUCCESS)
		{
			Log.i("ArqPrinter.printImage", "Close printer success.");
			return 0;
		}
		else if(respond == PRINTER_START_FAILED)
		{
			Log.e("ArqPrinter.printImage", "printer start print err..");
			return -2;
		}
		else
		{
			Log.e("ArqPrinter.printImage", "unknown error: respond = " + respond);
			return -3;
		}
		
	}
	

}
