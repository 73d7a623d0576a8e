/*
 * Holds the parameters of a magnetic stripe read request and builds the request frame from them.
 * After a response arrives, it extracts track data and the main account from the received frame at
 * fixed offsets. The frame is cmd_type, cmd, a 2-byte BCD payload length, then the payload. The
 * payload is Flag, the 10-byte Mask, Timeout as 4-byte BCD, AlgoId, a 2-byte BCD parameter length
 * and the parameter bytes. The setters must run before buildSendPackage, and the track and account
 * getters only return data once a response frame is present.
 */
package android.witsi.arqII;

import android.util.Log;

public class ArqMagcTransceiver extends ArqTransceiver {
    private static final String TAG = "ArqMagcTransceiver";
    private static final int ALGO_PARA_MAX = 1006;		  // 1k左右Bytes
    private byte  Flag = 0x07;					// 读取的磁道标志
    private byte  Mask[] = new byte[10];        // 默认全0
    private int   Timeout = 5000;			    // 超时时间
    private byte  AlgoId = 0;
    private byte  AlgoParaBuf[] = null;

    public ArqMagcTransceiver(){
        super();
    }

    public void setFlag(int flag){
        Flag = (byte)(flag & 0xff);
    }

    /**
     * Copies at most 10 bytes into the existing Mask. A shorter array overwrites only the leading
     * bytes, so a 4-byte array leaves Mask[4] to Mask[9] as they were.
     */
    public void setMask(byte[] iMask){
        if(iMask == null){
            Log.e(TAG, "use default mask.");
            return;
        }

        int maskLength = iMask.length > 10 ? 10 : iMask.length;

        for(int i=0; i<maskLength; i++){
            Mask[i] = iMask[i];
        }
    }

    /**
     * Zero or negative input falls back to 5000, the same value the field starts with.
     */
    public void setTimeout(int timeout){
        if(timeout > 0){
            Timeout = timeout;
        }
        else{
            Timeout = 5000;
        }
    }

    public int getTimeout(){
        return Timeout;
    }

    /**
     * Only the low 8 bits of AlgId are kept.
     */
    public void setAlgorithmId(int AlgId){
        AlgoId = (byte)(AlgId & 0xff);
    }

    public void setAlgorithmPara(byte[] paraBuf){
        // 超过ALGO_PARA_MAX的部分被截掉
        if(paraBuf == null){
            AlgoParaBuf = null;
            return;
        }

        // Copies into a new array, so later changes to paraBuf do not alter the request. A
        // 2000-byte input keeps its first 1006 bytes.
        int lengthPbf = paraBuf.length > ALGO_PARA_MAX ? ALGO_PARA_MAX : paraBuf.length;
        AlgoParaBuf = new byte[lengthPbf];
        for(int i=0; i<lengthPbf; i++){
            AlgoParaBuf[i] = paraBuf[i];
        }
    }

    // 注意: 不会在数据最后添加 LRC byte, 如果后续需要使用, 请自行添加
    @Override
    public byte[] buildSendPackage(byte cmd_type, byte cmd){
        // Holds the 2-byte BCD form of the payload length written into header bytes 2 and 3.
        byte convertBuf[] = new byte[2];
        byte sendBuf[] = getTransceiverBuffer();

        // 组织发送数据
        sendBuf[0] = cmd_type;
        sendBuf[1] = cmd;

        // Flag
        appendParameter(Flag);

        // Mask
        appendParameter(Mask, 10);

        // Timeout
        appendParameterDec2Bcd(Timeout, 4);

        // AlgId
        appendParameter(AlgoId);

        // Algorithm Para
        if(AlgoParaBuf == null || AlgoParaBuf.length <= 0){
            appendParameterDec2Bcd(0, 2);
        }
        else{
            appendParameterDec2Bcd(AlgoParaBuf.length, 2);
            appendParameter(AlgoParaBuf, AlgoParaBuf.length);
        }

        // 设置发送数据包长度
        byte[] sendPackage = toByteArray();
        // len counts only the appended payload, not the 4-byte header, and must not exceed
        // FRAME_DATALEN_MAX or no frame is returned.
        int len = sendPackage.length;

        if(len > ArqServerFunction.FRAME_DATALEN_MAX){
            Log.e(TAG, "Send Package Data Length must <= 1024; len = "+ len);
            return null;
        }

        // The header takes bytes 0 to 3, so the payload is copied starting at index 4.
        ArqConverts.dec2Bcd(len, convertBuf, 2);
        sendBuf[2] = convertBuf[0];
        sendBuf[3] = convertBuf[1];

        // 包内数据
        for(int i=0; i<len; i++){
            sendBuf[i+4] = sendPackage[i];
        }

        return sendBuf;
    }

    /**
     * Walks the response frame: one type byte at 0, then from offset 11 three tracks, each
     * preceded by a one-byte length. Example: lengths 0, 37 and 104 give data offsets 12, 13 and
     * 51.
     */
    private int getTrackDataOffset(int trackno, int trackInfo[]){
        // trackInfo的数组长度必须是2, 首地址存偏移量, 次之存值的长度

        byte type[] = new byte[1];
        byte tmpbuf[] = new byte[1];
        int offset[] = new int[3];
        int value[] = new int[3];

        int pos = 0;
        pos += getFrameData(type, pos, 1);  // type
        // Only this first read is checked; if it fails, the frame holds no usable response yet.
        if(pos != 1)
            return -1;

        // 每个track前1字节为长度, 紧跟数据
        pos = 11;
        getFrameData(tmpbuf, pos, 1);
        value[0] = tmpbuf[0] & 0xFF;
        offset[0] = pos + 1;            // 第一个track的offset

        pos = offset[0] + value[0];
        getFrameData(tmpbuf, pos, 1);
        value[1] = tmpbuf[0] & 0xFF;
        offset[1] = pos + 1;

        pos = offset[1] + value[1];
        getFrameData(tmpbuf, pos, 1);
        value[2] = tmpbuf[0] & 0xFF;
        offset[2] = pos + 1;

        // trackno must be 1, 2 or 3 to index these three-entry arrays.
        trackInfo[0] = offset[trackno-1];
        trackInfo[1] = value[trackno-1];

        return 0;
    }

    private byte[] getTrackData(int trackno){
        int len;
        int trackInfo[] = new int[2];

        len = getTrackDataOffset(trackno, trackInfo);
        if(len != 0){
            Log.e(TAG, "MagcRead need to call first and have 0 return");
            return null;
        }

        // A zero length byte means the track was not returned, so null is given instead of an
        // empty array.
        if(trackInfo[1] == 0){
            Log.i(TAG, "Track"+ trackno +" not exist or decode failed.");
            return null;
        }

        byte retval[] = new byte[trackInfo[1]];
        getFrameData(retval, trackInfo[0], trackInfo[1]);
        return retval;
    }

    public byte[] getTrack1Data(){
        return getTrackData(1);
    }

    public byte[] getTrack2Data(){
        return getTrackData(2);
    }

    public byte[] getTrack3Data(){
        return getTrackData(3);
    }

    /**
     * Reads the 10 bytes at offsets 1 to 10, between the type byte and the track area at 11.
     * Returns null unless all 10 bytes were read.
     */
    public byte[] getMainAccount(){
        byte retval[] = new byte[10];
        int ret = getFrameData(retval, 1, 10);
        if(ret != 10){
            Log.e(TAG, "get Main account failed. ret = "+ ret);
            return null;
        }
        return retval;
    }
}
