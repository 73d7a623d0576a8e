/*
 * ArqMisc sends a family of small device commands (buzzer, LED, clock, random bytes, NVSRAM read
 * and write, system parameters, command mode, version query and echo) through the inherited
 * sendRecvMessage. Every public method builds its own ArqSimpleTransceiver, checks its arguments,
 * sets a timeout, appends parameters, sends a command type and id pair, then maps the frame's
 * respond code to an int status or copies reply data out. A negative sendRecvMessage result
 * becomes -1 everywhere except getDate, which returns null. Device-reported errors map to -2, -3
 * or -4 depending on the method. The class keeps no fields of its own besides constants, so calls
 * do not depend on each other's order.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Most methods share one shape: argument check, timeout, parameters, send, then a switch on
 * getFrameRespond where anything unlisted lands in default.
 */
public class ArqMisc extends ArqServerFunction{
    
    public ArqMisc(Context ctx, ArqService service)
    {
        super(ctx, service);
    }
    
    public int buzzerCtl(int repeat , int ontime, int offtime)
    {
        int ret;
        int timeOut;

        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        // Arguments are rejected before any transceiver setup or I/O, so -2 never means the device
        // was contacted.
        if ((ontime < 0) || (offtime < 0) || (repeat < 1)) {
            Log.e("ArqMisc.buzzerCtl", "Bad args: ontime/offtime < 0 or repeat < 1");
            return -2;
        }
        
        // The timeout covers the whole buzz pattern plus slack. With repeat 3, ontime 200 and
        // offtime 100 the pattern is 900, below 1000, so 1500 is used. With repeat 5, ontime 300
        // and offtime 200 the pattern is 2500, so 3000 is used.
        timeOut = (ontime + offtime) * repeat;
        if (timeOut < 1000)
            timeOut = 1500;
        else
            timeOut += 500;
        txrx.setArqTimeOut(timeOut);
        // The (byte) cast keeps only the low 8 bits, so repeat values above 255 wrap on the wire
        // even though the check above accepts them.
        txrx.appendParameter((byte)repeat);
        // The on and off times go out through appendParameterDec2Bcd with width argument 4, the
        // same width used for the NVSRAM offset.
        txrx.appendParameterDec2Bcd(ontime, 4);
        txrx.appendParameterDec2Bcd(offtime, 4);
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_MISC_BUZZER, txrx);
        if (ret < 0)
        {
            Log.e("ArqMisc.buzzerCtl", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_SUCCESS:
            return 0;
        default:
            Log.e("ArqMisc.buzzerCtl", "unknown error: respond = " + txrx.getFrameRespond());
            return -3;
        }
    }
    
    public int led(int ledid, int control)
    {
        int ret;
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        // Only ids 1 to 4 pass. control is not range-checked and is sent as its low 8 bits.
        if ((ledid < 1) || (ledid > 4)) {
        	Log.e("ArqMisc.led", "Bad args: id = " + ledid);
            return -2;
        }
        
        // The no-argument setArqTimeOut is used by every command here except the buzzer,
        // enterCmdMode and the echo, which pass their own timeout.
        txrx.setArqTimeOut();
        txrx.appendParameter((byte)ledid);
        txrx.appendParameter((byte)control);
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_MISC_LED, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.led", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_SUCCESS:
        	// Success is logged at info level only for the LED command.
        	Log.i("ArqMisc.led", "led control success.");
            return 0;
        default:
        	Log.e("ArqMisc.led", "unknown error: respond = " + txrx.getFrameRespond() + "; ret = " + ret);
            return -3;
        }
    }
    
    /* date as 14 ASCII characters */
    public int setDate(String systemDate)
    {
        int ret;
        byte[] buffer;
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        // Only the length is checked here; the device judges the content and answers
        // MISC_TIME_FORMAT_ERROR, which maps to -3.
        if (systemDate.length() != 14) {
        	Log.e("ArqMisc.setDate", "Bad Args: date = " + systemDate);
            return -2;
        }
        
        txrx.setArqTimeOut();
        try {
            // US-ASCII is a charset every Java platform must support, so the catch branch is not
            // expected to run in practice.
            buffer = systemDate.getBytes("US-ASCII");
            txrx.appendParameter(buffer, buffer.length);
        }
        catch (UnsupportedEncodingException e)
        {
        	Log.e("ArqMisc.setDate", "Unsupported character set, bad args");
            return -2;
        }
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_SET_DATE, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.setDate", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_SUCCESS:
            return 0;
        case MISC_TIME_FORMAT_ERROR:
        	Log.e("ArqMisc.setDate", "Wrong date format.");
        	return -3;
        default:
        	Log.e("ArqMisc.setDate", "unknown error: respond = " + txrx.getFrameRespond());
            return -4;
        }
    }
    
    /* date as 14 ASCII characters */
    public int setDateWithOutPermission(String systemDate)
    {
        // This method sends the same CMD_SET_DATE command with the same 14-character check and the
        // same result codes as setDate; only the log tag differs.
        int ret;
        byte[] buffer;
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        if (systemDate.length() != 14) {
        	Log.e("ArqMisc.setDateWithOutPermission", "Bad Args: date = " + systemDate);
            return -2;
        }
        
        txrx.setArqTimeOut();
        try {
            buffer = systemDate.getBytes("US-ASCII");
            txrx.appendParameter(buffer, buffer.length);
        }
        catch (UnsupportedEncodingException e)
        {
        	Log.e("ArqMisc.setDateWithOutPermission", "Unsupported character set, bad args");
            return -2;
        }
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_SET_DATE, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.setDateWithOutPermission", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_SUCCESS:
            return 0;
        case MISC_TIME_FORMAT_ERROR:
        	Log.e("ArqMisc.setDateWithOutPermission", "Wrong date format.");
        	return -3;
        default:
        	Log.e("ArqMisc.setDateWithOutPermission", "unknown error: respond = " + txrx.getFrameRespond());
            return -4;
        }
    }
    
    public String getDate()
    {
        int ret;
        // The clock reply must be exactly 14 bytes, matching the length setDate requires.
        byte[] buf = new byte[14];
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        txrx.setArqTimeOut();
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_GET_DATE, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.getDate", "IO Error!");
            return null;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_SUCCESS:
            // A data length other than 14 is logged and then falls through into default with no
            // break. A short copy from getFrameData falls through the same way. Either case
            // returns null after a second log line.
            ret = txrx.getFrameDataLen();
            if (ret == 14) {
                ret = txrx.getFrameData(buf, 0, 14);
                if (ret == 14)
                    return ArqConverts.asciiBytesToString(buf);
            }
            else {
            	Log.e("ArqMisc.getDate", "Got frame data length = " + ret + " != 14");
            }
        // Reached both for unknown respond codes and for success frames with bad data, so null
        // alone does not tell the caller which happened.
        default:
        	Log.e("ArqMisc.getDate", "unknown error: respond = " + txrx.getFrameRespond());
            return null;
        }
    }
    
    public int getRng(byte[] rngBuf, int len)
    {
        int ret;
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        // rngBuf must hold at least len bytes. A len of zero or below passes this check and is
        // still sent to the device.
        if ((rngBuf == null) || (rngBuf.length < len)) {
            if (rngBuf == null)
                Log.e("ArqMisc.getRng", "Bad args: rng == null.");
            else
                Log.e("ArqMisc.getRng", "Bad args: rng.length = " + rngBuf.length + "; len = " + len);
            return -2;
        }
        
        txrx.setArqTimeOut();
        // The requested count travels as one byte, so len values above 255 wrap.
        txrx.appendParameter((byte)len);
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_GET_RNG, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.getRng", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_SUCCESS:
            int dataLen = txrx.getFrameDataLen();
            // The device must return exactly the requested number of bytes. Any other count, or a
            // short copy, falls through to default and gives -3.
            if (dataLen == len) {
                ret = txrx.getFrameData(rngBuf, 0, len);
                if (ret == len)
                    return 0;
            }
            else {
            	Log.e("ArqMisc.getRng", "Got frame data length = " + dataLen + " != " + len);
            }
        default:
        	Log.e("ArqMisc.getRng", "unknown error: respond = " + txrx.getFrameRespond() + "; ret = " + ret);
            return -3;
        }
    }
    
    public int readNvSram(int offset, int len, byte[] rbuf)
    {
        int ret;
        // The NVSRAM replies start with a 2-byte length field, decoded with bcd2Dec, before the
        // data.
        byte[] tmpbuf = new byte[2];
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        if ((rbuf == null) || (rbuf.length < len)) {
            if (rbuf == null)
                Log.e("ArqMisc.readNvSram", "Bad args: rbuf == null.");
            else
                Log.e("ArqMisc.readNvSram", "Bad args: rbuf.length = " + rbuf.length + " < " + len);
            return -2;
        }
        
        txrx.setArqTimeOut();
        // The request is the offset encoded with width argument 4, then the length with width
        // argument 2, both through appendParameterDec2Bcd.
        txrx.appendParameterDec2Bcd(offset, 4);
        txrx.appendParameterDec2Bcd(len, 2);
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_READ_NVSRAM, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.readNvSram", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        // A read failure has its own code, -3. Unknown codes and malformed success frames both
        // give -4.
        case MISC_NVSRAM_READ_FAILED:
        	Log.e("ArqMisc.readNvSram", "Read nvsram failed.");
        	return -3;
        case MISC_SUCCESS:
            // The 2-byte length prefix is read first. The data copy that follows passes 2 as its
            // second argument, the size of the prefix just consumed; getSystemInfo passes 1 after
            // its 1-byte prefix.
            ret = txrx.getFrameData(tmpbuf, 0, 2);
            if (ret == 2) {
                int readlen = (int) ArqConverts.bcd2Dec(tmpbuf, 2);

                ret = txrx.getFrameData(rbuf, 2, readlen);
                // The result is the length the device reports, not len. rbuf was only checked
                // against len, so the caller should size it for the largest reply it expects.
                if (ret == readlen)
                    return readlen;
            }
        default:
        	Log.e("ArqMisc.readNvSram", "unknown error: respond = " + txrx.getFrameRespond() + "; ret = " + ret);
            return -4;
        }
    }
    
    public int writeNvSram(int offset, int len, byte[] wbuf)
    {
        int ret;
        byte[] tmpbuf = new byte[2];
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        // wbuf must hold at least len bytes, since exactly len bytes of it are appended as the
        // payload.
        if ((wbuf == null) || (wbuf.length < len)) {
            if (wbuf == null)
                Log.e("ArqMisc.writeNvSram", "Bad args: wbuf == null.");
            else
                Log.e("ArqMisc.writeNvSram", "Bad args: wbuf.length = " + wbuf.length + " < " + len);
            return -2;
        }
        
        txrx.setArqTimeOut();
        txrx.appendParameterDec2Bcd(offset, 4);
        txrx.appendParameterDec2Bcd(len, 2);
        // The payload follows the BCD offset and length, in that order.
        txrx.appendParameter(wbuf, len);
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_WRITE_NVSRAM, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.writeNvSram", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_NVSRAM_WRITE_FAILED:
        	Log.e("ArqMisc.writeNvSram", "Write nvsram failed.");
        	return -3;
        case MISC_SUCCESS:
            // A successful write replies with a 2-byte length field, returned as the method
            // result. A reply shorter than 2 bytes falls through to default and gives -4.
            ret = txrx.getFrameData(tmpbuf, 0, 2);
            if (ret == 2) {
                return (int) ArqConverts.bcd2Dec(tmpbuf, 2);
            }
        default:
        	Log.e("ArqMisc.writeNvSram", "unknown error: respond = " + txrx.getFrameRespond() + "; ret = " + ret);
            return -4;
        }
    }
    
    public int getSystemInfo(int index, byte[] rbuf)
    {
        int ret;
        byte[] tmpbuf = new byte[1];
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        // index must be at least 1. It is sent as one byte, so values above 255 wrap. The log tags
        // in this method and setSystemInfo say getSystemMsg and setSystemMsg.
        if ((rbuf == null) || (index < 1)) {
        	Log.e("ArqMisc.getSystemMsg", "Bad args: rbuf == null or index = " + index);
            return -2;
        }
        
        txrx.setArqTimeOut();
        txrx.appendParameter((byte)index);
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_GET_SYSTEM_MSG, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.getSystemMsg", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_SYSPARA_TYPE_ERROR:
        	Log.e("ArqMisc.getSystemMsg", "parameter type error.");
        	return -3;
        case MISC_SUCCESS:
            ret = txrx.getFrameData(tmpbuf, 0, 1);
            if (ret == 1) {
                // Masking with 0xFF reads the length prefix as unsigned, 0 to 255, rather than a
                // negative byte.
                int readlen = tmpbuf[0] & 0xFF;

                ret = txrx.getFrameData(rbuf, 1, readlen);
                if (ret == readlen)
                    return readlen;
            }
        default:
        	Log.e("ArqMisc.getSystemMsg", "unknown error: respond = " + txrx.getFrameRespond() + "; ret = " + ret);
            return -4;
        }
    }
    
    public int setSystemInfo(int key, int value)
    {
        int ret;
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        // Only key is checked. value is sent as its low 8 bits, so for example 300 goes out as 44.
        if (key < 1) {
        	Log.e("ArqMisc.setSystemMsg", "Bad args: key = " + key);
            return -2;
        }
        
        txrx.setArqTimeOut();
        txrx.appendParameter((byte)key);
        txrx.appendParameter((byte)value);
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_SET_SYSTEM_MSG, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.setSystemMsg", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_SUCCESS:
            return 0;
        case MISC_SYSPARA_TYPE_ERROR:
        	Log.e("ArqMisc.setSystemMsg", "parameter type error.");
        	return -3;
        default:
        	Log.e("ArqMisc.setSystemMsg", "unknown error: respond = " + txrx.getFrameRespond());
            return -4;
        }
    }
    
    public int enterCmdMode()
    {
        int ret;
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        // 24 * 3600 * 1000 is 86,400,000 milliseconds, which fits in an int, so the wait can last
        // a full day.
        txrx.setArqTimeOut(24 * 3600 * 1000); // UP to 24 hour 
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_ENTER_SYS_CMD, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.setSystemMsg", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_SUCCESS:
            return 0;
        default:
        	Log.e("ArqMisc.setSystemMsg", "unknown error: respond = " + txrx.getFrameRespond());
            // Device errors return -2 here and in getRdpVer, unlike the -3 or -4 used by most
            // other methods.
            return -2;
        }
    }
    
    public int getRdpVer(byte[] verbuf)
    {
        int ret;
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();
        
        txrx.setArqTimeOut();
        ret = sendRecvMessage(CMD_TYPE_MISC, CMD_GET_RDP_VER, txrx);
        if (ret < 0)
        {
        	Log.e("ArqMisc.setSystemMsg", "IO Error!");
            return -1;
        }
        switch(txrx.getFrameRespond())
        {
        case MISC_SUCCESS:
            byte[] length = new byte[1];
            // The first data byte is taken as the version length (0 to 255), and that many bytes
            // are copied into verbuf starting from the second argument 1. The return values of the
            // two getFrameData calls are not checked before the length is returned.
            txrx.getFrameData(length, 0, 1);
            txrx.getFrameData(verbuf, 1, (length[0] & 0xFF));
            return (length[0] & 0xFF);
        default:
        	Log.e("ArqMisc.setSystemMsg", "unknown error: respond = " + txrx.getFrameRespond());
            return -2;
        }
    }
    
    /**
     * The caller supplies the timeout. Any non-negative sendRecvMessage result yields 0, and the
     * frame's respond code is never read.
     */
    public int echoWithOutPermission(int timeout)
    {
        ArqSimpleTransceiver txrx = new ArqSimpleTransceiver();

        txrx.setArqTimeOut(timeout);
        int ret = sendRecvMessage(CMD_TYPE_ECHO, CMD_ID_ECHO, txrx);
        
        if (ret < 0) {
        	Log.e("ArqMisc.echoWithOutPermission", "IO Error! ret = " + ret);
            return -1;
        }
        return 0;
    }

    /**
     * Echo uses its own command type. The commands below all share CMD_TYPE_MISC and differ only
     * by id.
     */
    private static final byte CMD_TYPE_ECHO                    = 0x00;
    private static final byte CMD_ID_ECHO                          = 0x01;

    private static final byte CMD_TYPE_MISC                    = 0x0B;
    private static final byte CMD_MISC_BUZZER                      = 0x01;
    private static final byte CMD_MISC_LED                         = 0x02;
    private static final byte CMD_SET_DATE                         = 0x03;
    private static final byte CMD_GET_DATE                         = 0x04;
    private static final byte CMD_GET_RNG                          = 0x05;
	private static final byte CMD_READ_NVSRAM                      = 0x06;
    private static final byte CMD_WRITE_NVSRAM                     = 0x07;
    private static final byte CMD_GET_SYSTEM_MSG               = 0x08;
    private static final byte CMD_SET_SYSTEM_MSG               = 0x09;
    private static final byte CMD_ENTER_SYS_CMD                = 0x0A;
    private static final byte CMD_GET_RDP_VER                  = 0x0B;

    /**
     * Respond codes compared against getFrameRespond. Any code not listed here falls to the
     * default branch of each switch.
     */
    private static final short MISC_TIME_FORMAT_ERROR          = 2817;
    private static final short MISC_SYSPARA_TYPE_ERROR          = 2820;
    
    private static final short MISC_SUCCESS                    = 0;
    private static final short MISC_NVSRAM_READ_FAILED         = 2818;
    private static final short MISC_NVSRAM_WRITE_FAILED        = 2819;
}
