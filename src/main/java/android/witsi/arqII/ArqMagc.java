/*
 * Reads a magnetic stripe card through the device. magcRead uses the transceiver owned by the
 * passed card and sets its timeout to the card's timeout plus 1000 ms. It sends the read command
 * with type 0x03, then turns the device's reply into an int result code. Only when the device
 * reports plain success does it have the card parse the response through analyseTransceiver.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

public class ArqMagc extends ArqServerFunction {

    // CMD
    private static final byte CMD_MAGC_READ=0x01; 	    // 指定0x01读取麻条数据

    // CMD_TYPE
    private static final byte CMD_TYPE_MAGC=0x03; 	    // 指定0x03磁道数据

    // 设备返回码
    private static final short MAGC_SUCCESS=0;
    /**
     * Device respond codes 0x0301 to 0x0308. magcRead maps each one to its own return value from
     * -3 to -10; unlisted codes give -11.
     */
    private static final short MAGC_FAILED=0x0301;
    private static final short MAGC_TIMEOUT=0x0302;
    private static final short MAGC_ECSQUIT=0x0303;
    private static final short MAGC_TRACK1_FAILED=0x0304;
    private static final short MAGC_TRACK2_FAILED=0x0305;
    private static final short MAGC_TRACK3_FAILED=0x0306;
    private static final short MAGC_PRESENT_ICC=0x0307;
    private static final short MAGC_PRESENT_RF=0x0308;

    public ArqMagc(Context context, ArqService mfunc){
        super(context, mfunc);
    }

    /**
     * Returns -2 for a null card and -1 on a failed exchange. A non-zero check83TypeRespond result
     * is returned unchanged. Otherwise the result is the low byte, the mapped error, or the result
     * of analyseTransceiver.
     */
    public int magcRead(MagcCard magc){
        if(magc == null){
            Log.e("magcRead", "Bad args: magc can't be null.");
            return -2;
        }

        // The transceiver belongs to the card, so the request parameters and the received frame
        // stay with the card for the later analyseTransceiver call.
        ArqSimpleTransceiver trc = magc.getTransceiver();

        // 超时时间为传入的超时时间加1s
        trc.setArqTimeOut(magc.getTimeout() + 1000);

        int ret = sendRecvMessage(CMD_TYPE_MAGC, CMD_MAGC_READ, trc);
        if(ret < 0){
            Log.e("magcRead", "IO Error!");
            return -1;
        }

        // This check runs before the respond code is examined, so its non-zero result takes
        // precedence.
        ret = trc.check83TypeRespond();
        if(ret != 0)
            return ret;

        // Example: a respond of 0x0203 masks to 0x0200, so the method returns 3, a positive value
        // distinct from 0 and the negative errors.
        short respond = trc.getFrameRespond();
        // 高字节为0x02时, 低字节即为返回值
        if((respond & 0xFF00) == 0x0200)
            return respond & 0x00FF;   // respond的低字节, 表示获取麻条数据成功
        else if(respond == MAGC_SUCCESS){
            // 成功, 下面解析数据
        }
        else{
            switch(respond){
                case MAGC_PRESENT_ICC:
                    Log.i("magcRead", "check present icc");
                    return -9;   // MAGC_PRESENT_ICC报警

                case MAGC_PRESENT_RF:
                    Log.i("magcRead", "check present rf!");
                    return -10;            // MAGC_PRESENT_RF报警

                case MAGC_ECSQUIT:
                    Log.i("magcRead", "user press ESC to Quit.");
                    return -5;

                case MAGC_FAILED:
                    Log.e("magcRead", "Failed: Read magc failed.");
                    return -3;

                case MAGC_TIMEOUT:
                    Log.e("magcRead", "TimeOut: Read magc timeout.");
                    return -4;

                case MAGC_TRACK3_FAILED:
                    Log.i("magcRead", "Failed: Read magc track3 failed.");
                    return -8;

                case MAGC_TRACK2_FAILED:
                    Log.e("magcRead", "Failed: Read magc track2 failed.");
                    return -7;

                case MAGC_TRACK1_FAILED:
                    Log.e("magcRead", "Failed: Read magc track1 failed.");
                    return -6;

                default:
                    Log.e("magcRead", "###### unknown error: respond = "+ respond +"; ret = "+ ret);
                    return -11;
            }
        }

        // Parsing happens only after a MAGC_SUCCESS respond. A non-zero parse result is logged and
        // also returned to the caller.
        ret = magc.analyseTransceiver(trc);        // 对发回的数据包进行分析, 解析出麻条修改到magc里
        if(ret != 0){
            Log.e("magcRead", "####### Fatal error!!! ######");
        }

        return ret;
    }
}
