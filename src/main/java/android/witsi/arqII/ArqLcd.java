/*
 * Drives the device's LCD through one request and response per call. Each public method builds its
 * own ArqSimpleTransceiver, sets its timeout, and appends its parameters as bytes in a fixed
 * order. It then sends the frame with command type 0x01 and that method's command byte through the
 * inherited sendRecvMessage. Every method maps the outcome the same way: -1 when sendRecvMessage
 * returns a negative value, -2 when the device's frame respond code is not 0, and 0 otherwise. No
 * state is kept between calls, so the methods can be called in any order.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqLcd extends ArqServerFunction {

    // CMD
    private static final byte  CMD_LCD_CLEAR=0x01;          // 指定0x01清屏
    private static final byte  CMD_LCD_REVERSE=0x02;        // 指定0x02反显
    private static final byte  CMD_LCD_BACKLIGHT=0x03;      // 指定0x03控制背光
    private static final byte  CMD_LCD_GRAY=0x04;           // 指定0x04控制灰度
    private static final byte  CMD_LCD_VLINE=0x05;          // 指定0x05垂直方向画线
    private static final byte  CMD_LCD_HLINE=0x06;          // 指定0x06水平方向画线
    private static final byte  CMD_LCD_STRING=0x07;         // 指定0x07显示字符串
    private static final byte  CMD_LCD_IMG=0x08;            // 指定0x08显示图片
    private static final byte  CMD_LCD_DIALOG=0x09;         // 指定0x09显示模版
    private static final byte  CMD_LCD_DESK=0x0A;           // 指定0x0A显示桌面

    // CMD_TYPE
    private static final byte  CMD_TYPE_LCD=0x01;

    /**
     * Only a respond code equal to this value counts as success; any other code, known or not,
     * makes the method return -2.
     */
    private static final short LCD_SUCCESS=0;


    public ArqLcd(Context context, ArqService mfunc){
        super(context, mfunc);
    }

    /**
     * Sends the clear command with no parameters. On a non-zero respond it also logs that code and
     * ret, which the other LCD methods do not.
     */
    public int lcdClear(){
        ArqSimpleTransceiver trc = new ArqSimpleTransceiver();
        trc.setArqTimeOut();

        // A negative ret means the exchange itself failed, so the respond code is never read in
        // that case.
        int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_CLEAR, trc);
        if(ret < 0){
            Log.e("ArqLCD.lcdClear", "IO Error!");
            return -1;
        }

        // The respond code is read from the response frame that sendRecvMessage leaves in the same
        // transceiver.
        short respond = trc.getFrameRespond();
        if(respond == LCD_SUCCESS)
            return 0;
        else{
            Log.e("ArqLCD.lcdClear", "unknown error: respond = " + respond + "; ret = " + ret);
            return -2;
        }
    }

    /**
     * Only the low 8 bits of type are sent, so 0x102 goes out as 0x02.
     */
    public int lcdReverse(int type){
        ArqSimpleTransceiver trc = new ArqSimpleTransceiver();
        trc.setArqTimeOut();
        trc.appendParameter((byte)type);

        int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_REVERSE, trc);
        if(ret < 0){
            Log.e("ArqLCD.lcdReverse", "IO Error!");
            return -1;
        }

        short respond = trc.getFrameRespond();
        if(respond == LCD_SUCCESS)
            return 0;
        else{
            return -2;
        }
    }

    /**
     * flag is truncated to a single byte before sending, like every numeric LCD argument.
     */
    public int lcdBacklight(int flag){
        ArqSimpleTransceiver trc = new ArqSimpleTransceiver();
        trc.setArqTimeOut();
        trc.appendParameter((byte)flag);

        int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_BACKLIGHT, trc);
        if(ret < 0){
            Log.e("ArqLCD.lcdBacklight", "IO Error!");
            return -1;
        }

        short respond = trc.getFrameRespond();
        if(respond == LCD_SUCCESS)
            return 0;
        else{
            return -2;
        }
    }

    /**
     * gray is sent as one byte, so values outside 0 to 255 wrap, e.g. 260 becomes 4.
     */
    public int lcdGrayCtrl(int gray){
        ArqSimpleTransceiver trc = new ArqSimpleTransceiver();
        trc.setArqTimeOut();
        trc.appendParameter((byte)gray);

        int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_GRAY, trc);
        if(ret < 0){
            Log.e("ArqLCD.lcdGaryCtrl", "IO Error!");
            return -1;
        }

        short respond = trc.getFrameRespond();
        if(respond == LCD_SUCCESS)
            return 0;
        else{
            return -2;
        }
    }

    /**
     * Sends x, y and length as one byte each, in that order. Values above 255 wrap, so a length of
     * 300 reaches the device as 44.
     */
    public int lcdVline(int x, int y, int length){
        ArqSimpleTransceiver trc = new ArqSimpleTransceiver();
        trc.setArqTimeOut();
        trc.appendParameter((byte)x);
        trc.appendParameter((byte)y);
        trc.appendParameter((byte)length);

        int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_VLINE, trc);
        if(ret < 0){
            Log.e("ArqLCD.lcdVline", "IO Error!");
            return -1;
        }

        short respond = trc.getFrameRespond();
        if(respond == LCD_SUCCESS)
            return 0;
        else{
            return -2;
        }
    }

    /**
     * Same payload layout as lcdVline; only the command byte differs.
     */
    public int lcdHline(int x, int y, int length){
        ArqSimpleTransceiver trc = new ArqSimpleTransceiver();
        trc.setArqTimeOut();
        trc.appendParameter((byte)x);
        trc.appendParameter((byte)y);
        trc.appendParameter((byte)length);

        int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_HLINE, trc);
        if(ret < 0){
            Log.e("ArqLCD.lcdHline", "IO Error!");
            return -1;
        }

        short respond = trc.getFrameRespond();
        if(respond == LCD_SUCCESS)
            return 0;
        else{
            return -2;
        }
    }

    /**
     * Payload is x, y, a 2-byte BCD byte count of the GBK-encoded text, then those bytes. A null
     * str sends a count of 0 and no text.
     */
    public int lcdString(int x, int y, String str){
        ArqSimpleTransceiver trc = new ArqSimpleTransceiver();
        trc.setArqTimeOut();
        trc.appendParameter((byte)x);
        trc.appendParameter((byte)y);

        if(str == null)
            trc.appendParameterDec2Bcd(0, 2);
        else{
            try {
                // The count is in GBK bytes, not characters, so two Chinese characters encode to 4
                // bytes and 4 is sent.
                trc.appendParameterDec2Bcd(str.getBytes("GBK").length, 2);
                trc.appendParameter(str.getBytes("GBK"), str.getBytes("GBK").length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_STRING, trc);
        if(ret < 0){
            Log.e("ArqLCD.lcdString", "IO Error!");
            return -1;
        }

        short respond = trc.getFrameRespond();
        if(respond == LCD_SUCCESS)
            return 0;
        else{
            return -2;
        }
    }

    /**
     * Sends x, y, width and height as one byte each, then a 2-byte BCD byte count and imgbuf as
     * given. The pixel layout of imgbuf is not interpreted here.
     */
    public int lcdImg(int x, int y, int width, int height, byte[] imgbuf){
        ArqSimpleTransceiver trc = new ArqSimpleTransceiver();
        trc.setArqTimeOut();
        trc.appendParameter((byte)x);
        trc.appendParameter((byte)y);
        trc.appendParameter((byte)width);
        trc.appendParameter((byte)height);

        // A null imgbuf sends a count of 0 and no image data.
        if(imgbuf == null)
            trc.appendParameterDec2Bcd(0, 2);
        else{
            trc.appendParameterDec2Bcd(imgbuf.length, 2);
            trc.appendParameter(imgbuf, imgbuf.length);
        }

        int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_IMG, trc);
        if(ret < 0){
            Log.e("ArqLCD.lcdString", "IO Error!");
            return -1;
        }

        short respond = trc.getFrameRespond();
        if(respond == LCD_SUCCESS)
            return 0;
        else{
            return -2;
        }
    }

    /**
     * Encodes four text fields in the order title, line1, line2, line3. Each field is an x byte, a
     * one-byte length and the GBK bytes, or a length of 0 and no bytes when the field is null.
     */
    public int lcdShowDialog(MposDialogContent dc){
        ArqSimpleTransceiver trc = new ArqSimpleTransceiver();
        trc.setArqTimeOut();

        byte[] titleBuf = null;
        byte[] line1Buf = null;
        byte[] line2Buf = null;
        byte[] line3Buf = null;

        // title
        trc.appendParameter((byte)dc.titleX);
        if(dc.title == null)
            trc.appendParameter((byte)0x00);
        else{
            try {
                titleBuf = dc.title.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The length here is a single raw byte, not the 2-byte BCD count that lcdString uses.
            // Each field must therefore stay under 256 GBK bytes for the length to match the data
            // that follows.
            trc.appendParameter((byte)titleBuf.length);
            trc.appendParameter(titleBuf, titleBuf.length);
        }

        // line1
        trc.appendParameter((byte)dc.line1X);
        if(dc.line1 == null)
            trc.appendParameter((byte)0x00);
        else{
            try {
                line1Buf = dc.line1.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            trc.appendParameter((byte)line1Buf.length);
            trc.appendParameter(line1Buf, line1Buf.length);
        }
        // line2
        trc.appendParameter((byte)dc.line2X);
        if(dc.line2 == null)
            trc.appendParameter((byte)0x00);
        else{
            try {
                line2Buf = dc.line2.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            trc.appendParameter((byte)line2Buf.length);
            trc.appendParameter(line2Buf, line2Buf.length);
        }

        // line3
        trc.appendParameter((byte)dc.line3X);
        if(dc.line3 == null)
            trc.appendParameter((byte)0x00);
        else{
            try {
                line3Buf = dc.line3.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            trc.appendParameter((byte)line3Buf.length);
            trc.appendParameter(line3Buf, line3Buf.length);
        }

        // The frame is sent only after all four fields are appended, since the device reads them
        // positionally.
        int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_DIALOG, trc);
        if(ret < 0){
            Log.e("ArqLCD.lcdShowDialog", "IO Error!");
            return -1;
        }

        short respond = trc.getFrameRespond();
        if(respond == LCD_SUCCESS)
            return 0;
        else{
            return -2;
        }
    }

    /**
     * Shows the desktop screen with no parameters; the IO error log also records ret.
     */
    public int lcdShowDesk(){
        ArqSimpleTransceiver trc = new ArqSimpleTransceiver();
        trc.setArqTimeOut();

        // The transport result is checked first, then the device's respond code.
        int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_DESK, trc);
        if(ret < 0){
            Log.e("ArqLCD.lcdShowDesk", "IO Error! ret = " + ret);
            return -1;
        }

        short respond = trc.getFrameRespond();
        if(respond != LCD_SUCCESS)
            return -2;

        return 0;
    }
}
