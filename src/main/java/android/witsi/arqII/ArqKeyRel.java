package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

/**
 * The ArqKeyRel class encapsulates IO operations
 * with third level server for querying and configuring
 * key parameters.
 */
public class ArqKeyRel extends ArqServerFunction {
    private static final byte CMD_TYPE_KEYREL = 0x0a;
    
    private static final byte CMD_CLEAR_ALL_KEYGRPS = 0x01;
    private static final byte CMD_CLEAR_SPE_KEYGRP = 0x02;
    private static final byte CMD_IMPORT_MAIN_KEYGRP = 0x03;
    private static final byte CMD_IMPORT_WORK_KEYGRP = 0x04;
    private static final byte CMD_SET_CURRENT_KEYGRP = 0x05;
    private static final byte CMD_GET_CURRENT_KEYGRP = 0x06;
    private static final byte CMD_GET_KEYGRP_STATUS = 0x07;
    private static final byte CMD_GET_KEY_INJECTION = 0x08;
    private static final byte CMD_GET_CRL_INJECTION = 0x09;
    /**
     * This sub-command value equals CMD_TYPE_KEYREL. That causes no conflict, because type and
     * sub-command are passed to sendRecvMessage as separate arguments.
     */
    private static final byte CMD_IMPORT_DUKPT_KEYGRP = 0x0a;
    private static final byte CMD_GET_KSN = 0x0b;

    private static final short KEYREL_SUCCESS                = 0x0000;

    /**
     * The error codes all share the high byte 0x0A with CMD_TYPE_KEYREL, and the low byte tells
     * the errors apart.
     */
    private static final short KEYREL_INVALID_KEY_TYPE       = 0x0A01;
    private static final short KEYREL_INVALID_KEY_GRPID      = 0x0A02;
    private static final short KEYREL_INVALID_WKEY_TYPE      = 0x0A03;
    private static final short KEYREL_INVALID_KEY_LENGTH     = 0x0A04;
    private static final short KEYREL_INVALID_KEY_INJECTION  = 0x0A05;
    private static final short KEYREL_INVALID_CRL_INJECTION  = 0x0A06;

    private static final short Current_KeyGroup_NotSet       = 0x0A08;
    private static final short Key_Not_Exist                 = 0x0A07;

    public ArqKeyRel(Context parent, ArqService arqsrv){
        super(parent, arqsrv);
    }

    /**
     * This method sends a request to clear all clear key values
     * and work key values that had been imported.
     *
     * @return Return code
     * RetVal == 0: Success
     * RetVal < 0 : Fail
     */
    public int clearAllKeyGroups(){
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();

        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut();

        // This request carries no parameters, only the command type and the sub-command.
        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_CLEAR_ALL_KEYGRPS, tranceiver)
                    < 0){
            Log.e("ArqKeyRel.clearAllKeyGroups", "IO Error!");
            return -1;
        }

        // No check83TypeRespond step here. Any response other than KEYREL_SUCCESS is reported as
        // -2.
        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            Log.i("ArqKeyRel.clearAllKeyGroups", 
                    "clear all key group success.");
            return 0;
        }else{
            Log.e("ArqKeyRel.clearAllKeyGroups", 
                    "unknown error: respond = " + respond);
            return -2;
        }
    }

    /**
     * This method sends a request to clear specified clear key group
     * and work key group data that had been imported.
     * 
     * @param keyType The key type for specifing key group to clear
     * @param keyGroupId the key group id
     * @return Return code
     * RetVal == 0: Success
     * RetVal < 0 : Fail
     */
    public int clearSpeKeyGroup(int keyType, int keyGroupId){
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();

        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut();

        // Append parameters into tranceiver
        tranceiver.appendParameter((byte)keyType);
        // The byte casts keep only the low eight bits, so a key type or group id above 255 wraps.
        // For example, 0x101 is sent as 0x01.
        tranceiver.appendParameter((byte)keyGroupId);

        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_CLEAR_SPE_KEYGRP, 
                           tranceiver) < 0){
            Log.e("ArqKeyRel.clearSpeKeyGroup", "IO Error!");
            return -1;
        }

        // Any nonzero result from check83TypeRespond goes straight back to the caller. The caller
        // can therefore see codes other than the ones in the javadoc, so only the sign of the
        // result is reliable.
        int ret = tranceiver.check83TypeRespond();
        if(ret != 0){
            return ret;
        }
        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            Log.i("ArqKeyRel.clearSpeKeyGroup", "clear specified key group success.");
            return 0;
        }else if(respond == KEYREL_INVALID_KEY_TYPE){
            Log.e("ArqKeyRel.clearSpeKeyGroup", "invalid key type.");
            return -2;
        }else if(respond == KEYREL_INVALID_KEY_GRPID){
            Log.e("ArqKeyRel.clearSpeKeyGroup", "invalid key group id.");
            return -3;
        }else{
            Log.e("ArqKeyRel.clearSpeKeyGroup", 
                    "unknown error: respond = " + respond);
            return -4;
        }
    }

    /**
     * This method sends a request to import a main key group.
     * 
     * @param keyType The key type, return failure
     * if key type does not match the key structure.
     * @param keyGroupId the key group id to set for the imported key group;
     * @param keyBuf key value data buffer;
     * @param keyLen key value len, 8 or 16 is ok;
     * @param verBuf key verification value data;
     * @param verLen key verification value length;
     * @param valBuf Compare for verification value, 4 bytes.
     * @return Return code
     * RetVal == 0: Success
     * RetVal < 0 : Fail
     */
    public int importMainKeyGroup(int keyType, int keyGroupId, byte[] keyBuf, int keyLen,
            byte[] verBuf, int verLen, byte[] valBuf){
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();

        // Pre-check parameters
        if(keyLen != 8 && keyLen != 16){
            Log.e("ArqKeyRel.importMainKeyGroup", "bad args: keylen = " + keyLen);
            return -2;
        }
        if(keyBuf == null || keyBuf.length < keyLen){
            if(keyBuf == null){
                Log.e("ArqKeyRel.importMainKeyGroup", "Bad args: keybuf == null.");
            }else{
                Log.e("ArqKeyRel.importMainKeyGroup", "bad args: keylen = " + keyLen
                        + "; keybuf.length = " + keyBuf.length);
            }
            return -2;
        }
        // A null verBuf is allowed and means no verification block. Only a non-null buffer shorter
        // than verLen is rejected.
        if(verBuf != null && verBuf.length < verLen){
            Log.e("ArqKeyRel.importMainKeyGroup", "bad args: verlen = " + verLen
                    + "; verbuf.length = " + verBuf.length);
            return -2;
        }
        // A null valBuf passes this check. Only a non-null buffer shorter than 4 bytes is
        // rejected.
        if(valBuf != null && valBuf.length < 4){
            Log.e("ArqKeyRel.importMainKeyGroup", "Bad args: valbuf.length = " + valBuf.length);
            return -2;
        }
        if(valBuf == null && verBuf != null && verLen > 0){
            Log.e("ArqKeyRel.importMainKeyGroup", "Bad args: valbuf == null.");
            return -2;
        }

        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut();

        // Append parameters into tranceiver
        tranceiver.appendParameter((byte)keyType);
        tranceiver.appendParameter((byte)keyGroupId);
        tranceiver.appendParameter((byte)keyLen);
        // Only the first keyLen bytes of keyBuf are sent. Extra bytes in a longer buffer are
        // ignored, which is why the check above only requires keyBuf.length >= keyLen.
        tranceiver.appendParameter(keyBuf, keyLen);
        // The verification block is sent only when verBuf is non-null and verLen is positive. A
        // null buffer, zero or negative verLen all send a single 0 length byte instead. Example: a
        // 16-byte key with an 8-byte verification value gives 1+1+1+16+1+8+4 = 32 parameter bytes.
        // Without verification it gives 1+1+1+16+1 = 20.
        if(verBuf != null && verLen > 0){
            tranceiver.appendParameter((byte)verLen);
            tranceiver.appendParameter(verBuf, verLen);
            tranceiver.appendParameter(valBuf, 4);
        }else{
            // no verification buffer is sent. Go on though.
            tranceiver.appendParameter((byte)0);
        }

        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_IMPORT_MAIN_KEYGRP,
            tranceiver) < 0){
            Log.e("ArqKeyRel.importMainKeyGroup", "IO Error!");
            return -1;
        }

        int ret = tranceiver.check83TypeRespond();
        if(ret != 0){
            return ret;
        }
        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            Log.i("ArqKeyRel.importMainKeyGroup", "import main key group success.");
            return 0;
        }else if(respond == KEYREL_INVALID_KEY_TYPE){
            Log.e("ArqKeyRel.importMainKeyGroup", "invalid key type.");
            return -3;
        }else if(respond == KEYREL_INVALID_KEY_GRPID){
            Log.e("ArqKeyRel.importMainKeyGroup", "invalid key group id.");
            return -4;
        }else if(respond == KEYREL_INVALID_KEY_LENGTH){
            Log.e("ArqKeyRel.importMainKeyGroup", 
                    "invalid key length.");
            return -5;
        }else{
            Log.e("ArqKeyRel.importMainKeyGroup", 
                    "unknown error: respond = " + respond);
            return -6;
        }
    }

    /**
     *  This method sends a request to import a work key group.
     *
     * @param keyType The key type, return failure
     * if key type does not match the key structure.
     * @param keyGroupId the key group id to set for the imported key group;
     * @param workKeyType The work key type to import
     * @param keyBuf key value data buffer;
     * @param keyLen key value len, 8 or 16 is ok;
     * @param verBuf key verification value data;
     * @param verLen key verification value length;
     * @param valBuf Compare for verification value, 4 bytes.
     * @return Return code
     * RetVal == 0: Success
     * RetVal < 0 : Fail
     */
    public int importWorkKeyGroup(int keyType, int keyGroupId, int workKeyType, byte[] keyBuf, int keyLen,
            byte[] verBuf, int verLen, byte[] valBuf){
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();

        // Pre-check parameters
        if(keyLen != 8 && keyLen != 16){
            Log.e("ArqKeyRel.importWorkKeyGroup", "bad args: keyLen = " + keyLen);
            return -2;
        }
        if(keyBuf == null || keyBuf.length < keyLen){
            if(keyBuf == null){
                Log.e("ArqKeyRel.importWorkKeyGroup", "Bad args: keybuf == null");
            }else{
                Log.e("ArqKeyRel.importWorkKeyGroup", "bad args: keyLen = " + keyLen
                        + "; keybuf.length = " + keyBuf.length);
            }
            return -2;
        }
        if(verBuf != null && verBuf.length < verLen){
            Log.e("ArqKeyRel.importWorkKeyGroup", "bad args: verlen = " + verLen
                    + "; verbuf.length = " + verBuf.length);
            return -2;
        }
        if(valBuf != null && valBuf.length < 4){
            Log.e("ArqKeyRel.importWorkKeyGroup", "Bad args: valbuf.length = " + valBuf.length);
            return -2;
        }
        if(valBuf == null && verBuf != null && verLen > 0){
            Log.e("ArqKeyRel.importWorkKeyGroup", "Bad args: valbuf == null.");
            return -2;
        }

        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut();

        // Append parameters into tranceiver
        tranceiver.appendParameter((byte)keyType);
        tranceiver.appendParameter((byte)keyGroupId);
        // The work key type byte sits between the group id and the key length. The server reads
        // fields by position, so this order must match importMainKeyGroup plus this one extra
        // byte. Example: a 16-byte key without verification gives 1+1+1+1+16+1 = 21 parameter
        // bytes.
        tranceiver.appendParameter((byte)workKeyType);
        tranceiver.appendParameter((byte)keyLen);
        tranceiver.appendParameter(keyBuf, keyLen);
        // Same rule as for main keys: a null verBuf or a verLen of 0 or less sends only a 0 length
        // byte.
        if(verBuf != null && verLen > 0){
            tranceiver.appendParameter((byte)verLen);
            tranceiver.appendParameter(verBuf, verLen);
            tranceiver.appendParameter(valBuf, 4);
        }else{
            // no verification buffer is sent. Go on though.
            tranceiver.appendParameter((byte)0);
        }

        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_IMPORT_WORK_KEYGRP,
            tranceiver) < 0){
            Log.e("ArqKeyRel.importWorkKeyGroup", "IO Error!");
            return -1;
        }

        int ret = tranceiver.check83TypeRespond();
        if(ret != 0){
            return ret;
        }
        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            Log.i("ArqKeyRel.importWorkKeyGroup", "import WORK key group success.");
            return 0;
        }else if(respond == KEYREL_INVALID_KEY_TYPE){
            Log.e("ArqKeyRel.importWorkKeyGroup", "invalid key type.");
            return -3;
        }else if(respond == KEYREL_INVALID_KEY_GRPID){
            Log.e("ArqKeyRel.importWorkKeyGroup", "invalid key group id.");
            return -4;
        }else if(respond == KEYREL_INVALID_WKEY_TYPE){
            Log.e("ArqKeyRel.importWorkKeyGroup", "invalid Work key type.");
            return -5;
        }else if(respond == KEYREL_INVALID_KEY_LENGTH){
            Log.e("ArqKeyRel.importWorkKeyGroup", 
                    "invalid key length.");
            return -6;
        }else{
            Log.e("ArqKeyRel.importWorkKeyGroup", 
                    "unknown error: respond = " + respond);
            return -7;
        }
    }

    /**
     * This method sends a request to set the current key group of the terminal.
     *
     * @param keyType The key type, return failure
     * if key type does not match the key structure.
     * @param keyGroupId the key group id to set as current;
     * @return Return code
     * RetVal == 0: Success
     * RetVal < 0 : Fail
     */
    public int setCurKeyGroup(int keyType, int keyGroupId){
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();

        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut();

        // Append parameters into tranceiver
        tranceiver.appendParameter((byte)keyType);
        tranceiver.appendParameter((byte)keyGroupId);

        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_SET_CURRENT_KEYGRP,
           tranceiver) < 0){
            Log.e("ArqKeyRel.setCurKeyGroup", "IO Error!");
            return -1;
        }
        
        int ret = tranceiver.check83TypeRespond();
        if(ret != 0){
            return ret;
        }
        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            Log.i("ArqKeyRel.setCurKeyGroup", "set current key group success.");
            return 0;
        }else if(respond == KEYREL_INVALID_KEY_TYPE){
            Log.e("ArqKeyRel.setCurKeyGroup", "invalid key type.");
            return -2;
        }else if(respond == KEYREL_INVALID_KEY_GRPID){
            Log.e("ArqKeyRel.setCurKeyGroup", "invalid key group id.");
            return -3;
        }else{
            Log.e("ArqKeyRel.setCurKeyGroup", 
                    "unknown error: respond = " + respond);
            return -4;
        }
    }

    /**
     * This method sends a request to get the current key group of the
     * terminal.
     *
     * @param retBuf Buffer for storing returned data, minimum length is 2;
     * @return Return code
     * RetVal == 0: Success, retBuf holds the 2 returned bytes
     * RetVal < 0: Fail
     *            -1  Connection error
     *            -2  Parameter error
     *            -3  unknown error
     */
    public int getCurKeyGroup(byte[] retBuf){
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();

        // The buffer is validated before any IO, so a null or short retBuf returns -2 without
        // contacting the server.
        if(retBuf == null || retBuf.length < 2){
            if(retBuf == null){
                Log.e("ArqKeyRel.getCurKeyGroup", "Bad args: retbuf == null.");
            }else{
                Log.e("ArqKeyRel.getCurKeyGroup", "Bad args: retbuf.length = " + retBuf.length + " < 2");
            }
            return -2;
        }

        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut();

        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_CURRENT_KEYGRP,
           tranceiver) < 0){
            Log.e("ArqKeyRel.getCurKeyGroup", "IO Error!");
            return -1;
        }

        int retVal = tranceiver.check83TypeRespond();
        if(retVal != 0){
            return retVal;
        }
        
        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            // Copy all the returned data to return buffer
            if(tranceiver.getFrameDataLen() == 2){
                retVal = tranceiver.getFrameData(retBuf, 0, 2);
                if(retVal == 2){
                    return 0;
                }
            }else{
                Log.e("ArqKeyRel.getCurKeyGroup", "Got Frame data length failed.");
            }
        }
        
        Log.e("ArqKeyRel.getCurKeyGroup", "unknown error: respond = " + respond
                + "; ret = " + retVal);
        return -3;
    }

    /**
     * This method sends a request to get the status value of specified key
     * group.
     *
     * @param keyType The key group type
     * @param keyGroupId The key group id to query
     * @param staBuf The buffer for storing status bytes, minimum length is 1
     * @return Return code
     * RetVal == 0: Success
     * RetVal < 0 : Fail
     * After successfully operation, staBuf will contain the 1 byte
     * status value of the key group.
     */
    public int getKeyGroupStatus(int keyType, int keyGroupId, byte[] staBuf){
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();

        // Only null is rejected here. A zero-length staBuf is not caught before the request is
        // sent.
        if(staBuf == null){
            Log.e("ArqKeyRel.getKeyGroupStatus", "Bad args: stabuf == null.");
            return -2;
        }

        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut();

        // Append parameters into tranceiver
        tranceiver.appendParameter((byte)keyType);
        tranceiver.appendParameter((byte)keyGroupId);

        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_KEYGRP_STATUS,
                    tranceiver) < 0){
            Log.e("ArqKeyRel.getKeyGroupStatus", "IO Error!");
            return -1;
        }

        int retVal = tranceiver.check83TypeRespond();
        if(retVal != 0){
            return retVal;
        }
        
        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            // Copy all the returned data to return buffer
            if(tranceiver.getFrameDataLen() == 1){
                retVal = tranceiver.getFrameData(staBuf, 0, 1);
                if(retVal == 1){
                    return 0;
                }
            }else{
                Log.e("ArqKeyRel.getKeyGroupStatus", "Got frame data length = " 
                        + retVal + "!= 1");
            }
        }
        
        // These specific error codes are reached only when respond is not KEYREL_SUCCESS.
        if(respond == KEYREL_INVALID_KEY_TYPE){
            Log.e("ArqKeyRel.getKeyGroupStatus", "invalid key type.");
            return -3;
        }else if(respond == KEYREL_INVALID_KEY_GRPID){
            Log.e("ArqKeyRel.getKeyGroupStatus", "invalid key group id.");
            return -4;
        }else{
            Log.e("ArqKeyRel.getKeyGroupStatus", 
                    "unknown error: respond = " + respond
                    + "; ret = " + retVal);
            return -5;
        }
    }
    
    /**
     * This method sends a request to get the key inject status value of all exist key group.
     *
     * @return Return code
     * RetVal >= 0: Success, the 4 returned BCD bytes converted to decimal
     * RetVal < 0 : Fail
     */
    public int keyInjection(){
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();

        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut(90000);

        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_KEY_INJECTION,
                    tranceiver) < 0){
            Log.e("ArqKeyRel.keyInjection", "IO Error!");
            return -1;
        }

        // Unlike the other requests, this method does not call check83TypeRespond. The result
        // depends only on the frame response code.
        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            Log.i("ArqKeyRel.keyInjection", 
                    "clear all key group success.");
            byte[] tmpBuf = new byte[4];
            tranceiver.getFrameData(tmpBuf,0,4);
            // Four BCD bytes hold at most eight decimal digits, so a well-formed value stays below
            // 100,000,000. It fits in an int as a non-negative number and never overlaps the
            // negative error codes.
            return (int)ArqConverts.bcd2Dec(tmpBuf, 0,4);
        }else if(respond == KEYREL_INVALID_KEY_INJECTION){
            Log.e("ArqKeyRel.keyInjection", "Key Inject Fail");
            return -2;
        }else{
            Log.e("ArqKeyRel.keyInjection", 
                    "unknown error: respond = " + respond);
            return -3;
        }
    }
    
  /**
     * This method sends a request to get the Crl inject status value of all exist key group.
     *
     * @return Return code
     * RetVal >= 0: Success, the 4 returned BCD bytes converted to decimal
     * RetVal < 0 : Fail
     */
    public int crlInjection(){
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();

        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut(90000);

        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_CRL_INJECTION,
                    tranceiver) < 0){
            Log.e("ArqKeyRel.keyInjection", "IO Error!");
            return -1;
        }

        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            Log.i("ArqKeyRel.keyInjection", 
                    "clear all key group success.");
            byte[] tmpBuf = new byte[4];
            tranceiver.getFrameData(tmpBuf,0,4);
            // Same decoding as keyInjection: at most eight BCD digits, so a success result is
            // always non-negative.
            return (int)ArqConverts.bcd2Dec(tmpBuf, 0,4);
        }else if(respond == KEYREL_INVALID_CRL_INJECTION){
            Log.e("ArqKeyRel.keyInjection", "Crl Inject Fail");
            return -2;
        }else{
            Log.e("ArqKeyRel.keyInjection", 
                    "unknown error: respond = " + respond);
            return -3;
        }
    }
    /**
     * This method sends a request to import DUKPT key group. 
     * 
     * @param keyGroupId the key group to import
     * @param keyBuf key value hex string, 16 or 32 characters;
     * @param keyVerBuf key verification value hex string;
     * @param keyCheckValue key check value hex string, at least 4 bytes;
     * @param ksn KSN hex string;
     * @param ksnVerLen KSN verification value hex string;
     * @param ksnCheckValue KSN check value hex string, at least 4 bytes;
     * @return Return code
     * RetVal == 0: Success
     * RetVal < 0 : Fail
     */
    public int importDukptKeyGroup(int keyGroupId, String keyBuf, String keyVerBuf,
            String keyCheckValue, String ksn, String ksnVerLen, String ksnCheckValue){
        Log.i("ArqKeyRel.importDukptKeyGroup", "enter into importDukptKeyGroup");
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();
     
        // Pre-check parameters
        if(keyBuf == null){
            Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: keybuf == null");
            return -2;
        }
        // The key is checked only by character count, 16 or 32. The KSN and the verification
        // strings get no length check beyond the null tests.
        if(keyBuf.length() != 16 && keyBuf.length() != 32){
            Log.e("ArqKeyRel.importDukptKeyGroup", "bad args: keyLen = " + keyBuf.length());
            return -2;
        }
        if(ksn == null){
            Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: ksn == null");
            return -2;
        }
        
        Log.i("ArqKeyRel.importDukptKeyGroup", "111111111");
        
        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut();
        // Append parameters into tranceiver
        tranceiver.appendParameter((byte)keyGroupId);
        // The key string is converted from hex only after the null and length checks above have
        // passed.
        byte[] tmpData = ArqConverts.hexStr2HexByte(keyBuf);
        // The length prefix is the length of the converted byte array, not the string length. The
        // byte cast keeps only the low eight bits, so lengths above 255 would wrap.
        tranceiver.appendParameter((byte)tmpData.length);
        tranceiver.appendParameter(tmpData, tmpData.length);
        if(keyVerBuf != null){
            byte[] keyVerData = ArqConverts.hexStr2HexByte(keyVerBuf);
            tranceiver.appendParameter((byte)keyVerData.length);
            tranceiver.appendParameter(keyVerData, keyVerData.length);
            // This check runs after the key and verification bytes are already appended. Returning
            // -2 here happens before sendRecvMessage, so the partly built frame is dropped and
            // nothing is sent.
            if(keyCheckValue == null){
                Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: checkValue == null");
                return -2;
            }
            byte[] checkData = ArqConverts.hexStr2HexByte(keyCheckValue);
            if(checkData.length < 4){
                Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: checkValue.length < 4");
                return -2;
            }
            // Only the first 4 bytes of the converted check value are sent. Longer input is
            // truncated rather than rejected.
            tranceiver.appendParameter(checkData, 4);
            
        }else{
            // no verification buffer is sent. Go on though.
            tranceiver.appendParameter((byte)0);
        }
        
        Log.i("ArqKeyRel.importDukptKeyGroup", "222222");
        
        // The KSN block follows the key block with the same layout: a length byte and the data,
        // then either a verification length, verification data and 4 check bytes, or a single 0
        // byte.
        byte[] tmpData2 = ArqConverts.hexStr2HexByte(ksn);
        tranceiver.appendParameter((byte)tmpData2.length);
        tranceiver.appendParameter(tmpData2, tmpData2.length);
        if(ksnVerLen != null){
            byte[] ksnVerData = ArqConverts.hexStr2HexByte(ksnVerLen);
            tranceiver.appendParameter((byte)ksnVerData.length);
            tranceiver.appendParameter(ksnVerData, ksnVerData.length);
            // As with the key check value, this check comes after appending has started. The early
            // return keeps the incomplete frame from being sent.
            if(ksnCheckValue == null){
                Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: checkValue == null");
                return -2;
            }
            byte[] ksnCheckData = ArqConverts.hexStr2HexByte(ksnCheckValue);
            if(ksnCheckData.length < 4){
                Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: checkValue.length < 4");
                return -2;
            }
            tranceiver.appendParameter(ksnCheckData, 4);
            
        }else{
            // no verification buffer is sent. Go on though.
            tranceiver.appendParameter((byte)0);
        }
        Log.i("ArqKeyRel.importDukptKeyGroup", "33333");
        
        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_IMPORT_DUKPT_KEYGRP,
            tranceiver) < 0){
            Log.e("ArqKeyRel.importDukptKeyGroup", "IO Error!");
            return -1;
        }

        int ret = tranceiver.check83TypeRespond();
        if(ret != 0){
            return ret;
        }
        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            Log.i("ArqKeyRel.importDukptKeyGroup", "import WORK key group success.");
            return 0;
        }else if(respond == KEYREL_INVALID_KEY_TYPE){
            Log.e("ArqKeyRel.importDukptKeyGroup", "invalid key type.");
            return -3;
        }else if(respond == KEYREL_INVALID_KEY_GRPID){
            Log.e("ArqKeyRel.importDukptKeyGroup", "invalid key group id.");
            return -4;
        }else if(respond == KEYREL_INVALID_WKEY_TYPE){
            Log.e("ArqKeyRel.importDukptKeyGroup", "invalid Work key type.");
            return -5;
        }else if(respond == KEYREL_INVALID_KEY_LENGTH){
            Log.e("ArqKeyRel.importDukptKeyGroup", 
                    "invalid key length.");
            return -6;
        }else{
            Log.e("ArqKeyRel.importDukptKeyGroup", 
                    "unknown error: respond = " + respond);
            return -7;
        }
    }
    
    /**
     * This method sends a request to get the current ksn.
     *
     * @param retBuf Buffer for storing returned data, minimum length is 1;
     * @return Return code
     * RetVal >= 0: number of KSN bytes copied into retBuf starting at index 1
     * RetVal < 0 : Fail
     */
    public int getCurrKsn(byte[] retBuf){
        ArqSimpleTransceiver tranceiver = new ArqSimpleTransceiver();

        // The buffer is validated before any IO, so a null or empty retBuf returns -2 without a
        // request.
        if(retBuf == null || retBuf.length < 1){
            if(retBuf == null){
                Log.e("ArqKeyRel.getCurKeyGroup", "Bad args: retbuf == null.");
            }else{
                Log.e("ArqKeyRel.getCurKeyGroup", "Bad args: retbuf.length = " + retBuf.length + " < 1");
            }
            return -2;
        }

        // Set timeout value before make send/recv operation
        tranceiver.setArqTimeOut();
        if(sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_KSN, tranceiver) < 0){
            Log.e("ArqKeyRel.getCurKeyGroup", "IO Error!");
            return -1;
        }

        int retVal = tranceiver.check83TypeRespond();
        if(retVal != 0){
            return retVal;
        }
        
        short respond = tranceiver.getFrameRespond();
        if(respond == KEYREL_SUCCESS){
            // Copy all the returned data to return buffer
            int len;
            // The frame data after its first byte is copied to retBuf from index 0, and the return
            // value counts the copied bytes. For example, 11 frame data bytes give len 10, filling
            // retBuf[0] to retBuf[9]; a shorter retBuf makes getFrameData refuse the copy.
            len = tranceiver.getFrameDataLen()-1;
            retVal = tranceiver.getFrameData(retBuf, 1, len);
            // A successful call returns the copied byte count, which is zero or more, so it cannot
            // be mistaken for the negative error codes.
            if(retVal == len){
                return retVal;
            }else{
                Log.e("ArqKeyRel.getCurKeyGroup", "Got Frame data length failed.");
            }
        }
        
        Log.e("ArqKeyRel.getCurKeyGroup", "unknown error: respond = " + respond
                + "; ret = " + retVal);
        return -3;
    }


}
