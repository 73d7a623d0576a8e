package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

/**
 * Each public method sends one sub-command under command type 0xE1 and maps the device reply to an
 * int. 0 is success, -1 an I/O failure, -2 bad arguments, -3 library load failure and -4 operation
 * failure. Unrecognised responses return the last negative value listed in each method.
 */
public class ArqEmvFile extends ArqServerFunction {

	// Command type
	private static final byte CMD_TYPE_EMV_FILE = (byte) 0xe1;

	/**
	 * The sub-command bytes below are sent together with CMD_TYPE_EMV_FILE. The same byte value
	 * under another command type is a different command.
	 */
	private static final byte CMD_EMV_CONFIG_SET = 0x01;

	private static final byte CMD_EMV_CONFIG_GET = 0x02;

	private static final byte CMD_EMV_AID_UPDATE = 0x03;

	private static final byte CMD_EMV_AID_DEL = 0x04;

	private static final byte CMD_EMV_AID_GET_ALL = 0x05;

	private static final byte CMD_EMV_CAPK_UPDATE = 0x06;

	private static final byte CMD_EMV_CAPK_OPER = 0x07;

	private static final byte CMD_EMV_CAPK_GET_ALL = 0x08;

	private static final byte CMD_EMV_CERTBLK_UPDATE = 0x09;

	private static final byte CMD_EMV_CERTBLK_OPER = 0x0a;

	private static final byte CMD_EMV_CERTBLK_GET_ALL = 0x0b;

	private static final byte CMD_EMV_CARDBLK_UPDATE = 0x0c;

	private static final byte CMD_EMV_CARDBLK_OPER = 0x0d;

	private static final byte CMD_EMV_CARDBLK_GET_ALL = 0x0e;


	// Respond value
	private static final short EMV_FILE_SUCCESS = 0;

	/**
	 * Response codes are 16-bit values. Anything at or above 0x8000 needs the cast to short, so
	 * 0xE102 is stored as -7934 and compares equal to the signed short returned by
	 * getFrameRespond().
	 */
	private static final short EMV_FILE_OPER_FAIL = ((short) 0xE102);	// emv file oper fail

	private static final short EMV_FILE_AID_PARSE_FAIL = ((short) 0xE103);	// AID parse fail

	private static final short EMV_LIB_LOAD_FAIL = ((short) 0xE101);	// LOAD LIB fail

	private static final short EMV_FILE_CAPK_PARSE_FAIL = ((short) 0xE105);	// capk parse fail

	private static final short EMV_FILE_AID_MUST_ELEM_MISS = ((short) 0xE104);	// AID mandatory element missing


    public ArqEmvFile(Context context, ArqService service) {
        super(context, service);
    }

    /**
     * The device code for each constant depends on the method. Delete is always 1, while Clear is
     * 8 for AIDs and 32 for certificate and card blacklists.
     */
    public enum RemoveOper implements Serializable{
    	Delete,
    	Clear;
    }

    /**
     * These are mapped to the codes 1, 4, 8, 32 and 64 in emvCapkOper, in declaration order.
     */
    public enum CapkOper implements Serializable{
    	DELETE,
    	DIS_ENABLE,
    	ENABLE,
    	CLEAR,
    	DEL_ALL_RID;
    }

    /*
     * @eng Set emv config.
     * @eng param EmvConfig:the EmvConfig data
     * @eng return execute result
     *
     * @chn 设置EMV配置表
     * @chn param EmvConfig: 设置EMV配置表的数据
     * @chn return 成功返回0; 其它值失败
     */
    public int emvConfigSet(EmvConfig emvConfig) {

    	// A new transceiver is created per call, so frame data and responses from one request
    	// never carry into the next.
    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
		// The null check returns before any frame is built or sent.
		if (emvConfig == null) {
			Log.e("ArqEmvFile.emvConfigSet", "Bad args: config is NULL ");
			return -2;
		}

    	 // set arq timeout
    	simpleTransceiver.setArqTimeOut();

    	 // append emvconfig data to arq frame data
    	byte[] buf = new byte[1024];
    	// outEmvConfig writes from offset 0 and returns the number of bytes it used. Only that
    	// many bytes are appended, not the whole 1024-byte buffer.
    	int len  = emvConfig.outEmvConfig(buf, 0);
    	simpleTransceiver.appendParameter(buf, len);
    	
        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CONFIG_SET, simpleTransceiver);
        // A negative ret means the exchange itself failed. The frame response is not read in that
        // case and -1 is returned.
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvConfigSet", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }


        // other error handler here
        Log.e("ArqEmvFile.emvConfigSet", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
    }


    /*
     * @eng Get the EmvConfig.
     * @eng param emvConfig:Get the data of EMV configurationTable from device
     * @eng return execute result
     *
     * @chn 获取EMV配置表
     * @chn param emvConfig: 获取的EMV配置表数据
     * @chn return 成功返回0; 其它值失败
     */
    public int emvConfigGet(EmvConfig emvConfig){

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
		if (emvConfig == null) {
			Log.e("ArqEmvFile.emvConfigGet", "Bad args: config is NULL ");
			return -2;
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();
		
        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CONFIG_GET, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvConfigGet", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	// get respond data
        	byte[] buf = new byte[1024];
        	// The reply is copied into a 1024-byte buffer, so responses are expected to fit within
        	// that size.
        	simpleTransceiver.getFrameData(buf, 0, simpleTransceiver.getFrameDataLen());

        	
        	// Only the buffer and offset are passed, not the received length. Bytes past the
        	// received data stay zero because Java zero-fills new arrays.
        	emvConfig.inEmvConfig(buf, 0);

        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvConfigGet", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
    }

    /*
     * @eng update the Emv AIDTable.
     * @eng param The input data
     * @eng return executed result
     *
     * @chn 更新Emv AID表
     * @chn param 更新Emv AID表的数据
     * @chn return 成功返回0; 其它值失败
     */
    public int emvAidUpdate(byte[] inBuf, int inLen) {

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
		// inLen must lie between 0 and inBuf.length. An inLen of 0 passes and sends an empty
		// payload.
		if ((inLen < 0) || (inBuf.length < inLen)) {
			
			if(inLen < 0){
				Log.e("ArqEmvFile.emvAidUpdate", "Bad args: inLen err.");
			}else{
				Log.e("ArqEmvFile.emvAidUpdate", "Bad args: inBuf.length = " + inBuf.length + "; inLen = " + inLen);
			}
			return -2;
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

    	 // append input data to arq frame data
		simpleTransceiver.appendParameter(inBuf, inLen);
		
        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_AID_UPDATE, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvAidUpdate", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        } else if(arqRespond == EMV_FILE_AID_PARSE_FAIL){
        	// Unlike the other methods, -5 here means the device could not parse the AID and -6
        	// means a mandatory AID element was missing. Unknown codes return -7.
        	return -5;
        } else if(arqRespond == EMV_FILE_AID_MUST_ELEM_MISS){
        	return -6;
        }
        
        // other error handler here
        Log.e("ArqEmvFile.emvAidUpdate", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -7;
    }


    /*
     * @eng Erase all the AIDL and delete the AIDL item with the specified AID.
     * @eng param oper:the AIDL oper mode; Delete/Clear
     * @eng param aid:the AID of the AIDL item to delete
     * @eng return execute result
     *
     * @chn 擦除所有AIDL 或者 删除特定AID的AIDL项目
     * @chn param oper: 需要的AIDL操作模式
     * @chn param aid: 需要删除AIDL项目的AID
     * @chn return 成功返回0; 其它值失败
     */
    public int emvAidOper(RemoveOper oper, String aid) {

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
    	// The default 0 is always replaced before use, since a null oper returns early.
    	byte operByte = 0;
		if (oper == null) {
			Log.e("ArqEmvFile.emvAidOper", "Bad args: oper is null ");
			return -2;
		}

		if(oper == RemoveOper.Delete){
			operByte = 1;
		}else{
			// Every operation other than Delete is sent as code 8 here. The certificate and card
			// blacklist methods use 32 for Clear, so codes are specific to each command.
			operByte = 8;
		}

		// The AID arguments are checked only for Delete. Clear sends no AID, so aid may be null in
		// that case.
		if(1 == operByte){
			if(null == aid){
				Log.e("ArqEmvFile.emvAidOper", "Bad args: aid == null");
				return -2;
			}

			if(aid.length() == 0){
				Log.e("ArqEmvFile.emvAidOper", "Bad args: aid.length() == 0");
				return -2;
			}

			// At two hex characters per byte, the 32-character limit caps the AID at 16 bytes.
			if(aid.length() > 32){
				Log.e("ArqEmvFile.emvAidOper", "Bad args: aid.length() > 32");
				return -2;
			}

			// An odd length cannot be split into whole bytes, so callers must pad the AID to an
			// even number of hex digits.
			if(aid.length()%2 != 0){
				Log.e("ArqEmvFile.emvAidOper", "Bad args: aid.length()%2 != 0");
				return -2;
			}
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

    	 // append oper data to arq frame data
		simpleTransceiver.appendParameter(operByte);
		if(1 == operByte){
			// The cast applies to aid.length() before the division, so the length prefix is the
			// byte count. For example, a 10-character AID gives 5 and the 32-character maximum
			// gives 16.
			simpleTransceiver.appendParameter((byte)aid.length()/2);
			// Exactly aid.length()/2 bytes of the converted array are appended, matching the
			// length prefix just written.
			simpleTransceiver.appendParameter(ArqConverts.hexStringToBytes(aid), aid.length()/2);
		}
        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_AID_DEL, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvAidOper", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvAidOper", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
    }




    /*
     * @eng Get the AIDLTable.
     * @eng param aidList: receives the AIDL table data read from the device
     * @eng return execute result
     *
     * @chn 获取AIDL表
     * @chn param aidList: 接收从设备读取的AIDL表数据
     * @chn return 成功返回0; 其它值失败
     */
    public int emvAidGetAll(AidList aidList) {

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();

		if (aidList == null) {
			Log.e("ArqEmvFile.emvAidGetAll", "Bad args: AidList is NULL ");
			return -2;
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_AID_GET_ALL, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvAidGetAll", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {

        	// get respond data
        	byte[] buf = new byte[1024];
        	simpleTransceiver.getFrameData(buf, 0, simpleTransceiver.getFrameDataLen());
        	// Parsing starts at offset 0 of the copied reply and receives no length, so the list
        	// relies on the data's own content.
        	aidList.setAidList(buf,0);

        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvAidGetAll", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
    }

    /*
     * @eng Update a key to the CAPK file
     * @eng param:the parameter of CAPK
     * @eng return executed result
     *
     * @chn 更新Emv公钥表
     * @chn param:相关操作CAPK的数据
     * @chn return 成功返回0; 其它值失败
     */
    public int emvCapkUpdate(byte[] inBuf, int inLen) {

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
		// Same bounds as the AID update: inLen may be 0 but must not exceed inBuf.length.
		if ((inLen < 0) || (inBuf.length < inLen)) {
			
			if(inLen < 0){
				Log.e("ArqEmvFile.emvCapkUpdate", "Bad args: inLen err.");
			}else{
				Log.e("ArqEmvFile.emvCapkUpdate", "Bad args: inBuf.length = " + inBuf.length + "; inLen = " + inLen);
			}
			return -2;
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();
		
    	 // append input data to arq frame data
		simpleTransceiver.appendParameter(inBuf, inLen);
		
        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CAPK_UPDATE, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvCapkUpdate", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        } else if(arqRespond == EMV_FILE_CAPK_PARSE_FAIL){
        	// Here -5 means the device could not parse the CAPK and unknown codes return -6, while
        	// in most other methods -5 means an unknown code.
        	return -5;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvCapkUpdate", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -6;
    }


    /*
     * @eng Key-related  oper of the CAPK file
     * @eng param oper: the oper related to CAPK data
     * 		DELETE:delete the capk key
     * 		DIS_ENABLE:disable the capk key
     * 		ENABLE:specifies capk key enable
     * 		CLEAR:delete all capk keys
     * 		DEL_ALL_RID:delete all capk keys under the RID
     * @eng param index:the index of CAPK string
     * @eng param rid:the RID of CAPK string
     * @eng return executed result
     *
     * @chn 公钥操作以及相关操作
     * @chn param oper: 相关CAPK 的数据
     * 		DELETE:删除指定的公钥
     * 		DIS_ENABLE:指定公钥不能使用
     * 		ENABLE:指定公钥可以使用
     * 		CLEAR:删除当前所有公钥
     * 		DEL_ALL_RID:删除当前RID下的所有公钥
     * @chn param index:需要操作的CAPK的索引值
     * @chn param rid:需要操作的CAPK的RID
     * @chn return 成功返回0; 其它值失败
     */
	public int emvCapkOper(CapkOper oper, int index, String rid){

		ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();

    	byte operByte = 0;
		if (oper == null) {
			Log.e("ArqEmvFile.emvCapkOper", "Bad args: oper err ");
			return -2;
		}

		if(oper == CapkOper.DELETE){
			operByte = 1;
		} else if(oper == CapkOper.DIS_ENABLE){
			operByte = 4;
		} else if(oper == CapkOper.ENABLE){
			operByte = 8;
		} else if(oper == CapkOper.CLEAR){
			operByte = 32;
		} else {
			operByte = 64;
		}

		// The RID is required for every operation except CLEAR. Ten hex characters give the 5
		// bytes appended below. Only the length is checked here, not whether the characters are
		// hex digits.
		if(operByte != 32){
			if(null == rid){
				Log.e("ArqEmvFile.emvCapkOper", "Bad args: Rid == null");
				return -2;
			}

			if(rid.length() != 10){
				Log.e("ArqEmvFile.emvCapkOper", "Bad args: Rid.length != 10");
				return -2;
			}
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

    	 // append oper data to arq frame data
		simpleTransceiver.appendParameter(operByte);
		// Payload order is the operation byte, then the 5 RID bytes, then the index byte. CLEAR
		// (32) sends only the operation byte.
		if(operByte != 32){

			// Five bytes are appended, matching the 10-character length check above.
			simpleTransceiver.appendParameter(ArqConverts.hexStringToBytes(rid),5);
		}

		if(operByte != 32){
			// The index byte is sent only for DELETE, DIS_ENABLE and ENABLE. DEL_ALL_RID sends the
			// operation byte and RID only.
			if(operByte != 64){

				// Casting to byte keeps only the low 8 bits of index, so 300 is sent as 44. Values
				// 0 to 255 survive intact.
				simpleTransceiver.appendParameter((byte)index);
			}
		}

        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CAPK_OPER, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvCapkOper", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {

        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvCapkOper", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
	}

	/*
     * @eng Get the CAPKTable.
     * @eng param capkList: receives the CAPK table data read from the device
     * @eng return execute result
     *
     * @chn 获取CAPKTable表
     * @chn param capkList: 接收从设备读取的CAPK表数据
     * @chn return 成功返回0; 其它值失败
     */

    public int emvCapkGetAll( CapkList capkList){

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
		if (capkList == null) {
			Log.e("ArqEmvFile.emvCapkGetAll", "Bad args: capkList is NULL ");
			return -2;
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CAPK_GET_ALL, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvCapkGetAll", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	// get respond data

        	byte[] buf = new byte[1024];
        	simpleTransceiver.getFrameData(buf, 0, simpleTransceiver.getFrameDataLen());

          	// Same as the AID table: the list is parsed from offset 0 without the received length.
          	capkList.setCapkList(buf, 0);
        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvCapkGetAll", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
    }


	/*
     * @eng  Update the cert database
     * @eng  param rid:The RID of the key
     * @eng  param keyIndex: The index of the capk string
     * @eng  param serviceCode:The service ID of the cert string
     * @eng  return executed result
     *
     * @chn 更新证书数据库
     * @chn param rid:需要操作的CAPK的RID
     * @chn param keyIndex:CAPK数据的索引值
     * @chn param serviceCode:关联出来的数据
     * @chn return 成功返回0, 其它值失败
     */
	public int emvCertBlkUpdate(String rid, int keyIndex, int serviceCode){

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
		if (null == rid){
			Log.e("ArqEmvFile.emvCertBlkUpdate", "Bad args: Rid == null");
			return -2;
		}

		if(rid.length() != 10){
			Log.e("ArqEmvFile.emvCertBlkUpdate", "Bad args: Rid.length != 10");
			return -2;
		}
    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

    	 // append oper data to arq frame data
		simpleTransceiver.appendParameter(ArqConverts.hexStringToBytes(rid),5);
    	// keyIndex is truncated to its low 8 bits, so only 0 to 255 are sent unchanged.
    	simpleTransceiver.appendParameter((byte)keyIndex);
    	
    	byte[] buf = new byte[3];
    	// serviceCode is packed into exactly 3 bytes at offset 0, and those 3 bytes follow the RID
    	// and index in the payload.
    	ArqConverts.dec2Bcd(serviceCode, buf, 0, 3);
    	simpleTransceiver.appendParameter(buf, 3);
    	
        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CERTBLK_UPDATE, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvCertBlkUpdate", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvCertBlkUpdate", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
	}


	/*
     * @eng DEL/CLEAR the cert be item
     * @eng param oper: the oper to cert database
     * 		Delete: delete the certain item
     * 		Clear: delete all the items
     * @eng param rid:The RID of the key
     * @eng param keyIndex: The index of the capk string
     * @eng param serviceCode:The service ID of the cert string
     * @eng return executed result
     *
     * @chn 删除或者清除证书数据库
     * @chn param oper: 操作证书的数据
     * 		Delete: 删除一个证书数据
     * 		Clear: 清除所有证书数据
     * @chn param rid:需要操作的CAPK的RID
     * @chn param keyIndex:CAPK数据的索引值
     * @chn param serviceCode:关联出来的数据
     * @chn return 成功返回0, 其它值失败
     */
	public int emvCertBlkDel(RemoveOper oper, String rid, int keyIndex, int serviceCode){

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();

    	byte operByte = 0;
		if (oper == null) {
			Log.e("ArqEmvFile.emvCertBlkDel", "Bad args: oper is null ");
			return -2;
		}

		if(oper == RemoveOper.Delete){
			operByte = 1;
		} else {
			operByte = 32;
		}

    	// if oper is delete, Rid must be a valid 10-char hex string
		if(operByte == 1){
			if (null == rid){
				Log.e("ArqEmvFile.emvCertBlkDel", "Bad args: Rid == null");
				return -2;
			}

			if(rid.length() != 10){
				Log.e("ArqEmvFile.emvCertBlkDel", "Bad args: Rid.length != 10");
				return -2;
			}
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

    	 // append oper data to arq frame data
		simpleTransceiver.appendParameter(operByte);
		// A Delete payload is 1 operation byte, 5 RID bytes, 1 index byte and 3 service code
		// bytes, 10 bytes in all. Clear sends only the operation byte.
		if(operByte == 1){

			simpleTransceiver.appendParameter(ArqConverts.hexStringToBytes(rid),5);
	    	simpleTransceiver.appendParameter((byte)keyIndex);
	    	
	    	byte[] buf = new byte[3];
	    	ArqConverts.dec2Bcd(serviceCode, buf, 0, 3);
	    	simpleTransceiver.appendParameter(buf, 3);
		}

        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CERTBLK_OPER, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvCertBlkDel", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {

        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvCertBlkDel", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
	}



	/*
     * @eng Get the CertBlkTable.
     * @eng param certBlkList: receives the cert table data read from the device
     * @eng return execute result
     *
     * @chn 获取证书表
     * @chn param certBlkList: 接收从设备读取的证书表数据
     * @chn return 成功返回0, 其它值失败
     */
	public int emvCertBlkGetAll(CertBlkList certBlkList){

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
		if (certBlkList == null) {
			Log.e("ArqEmvFile.emvCertBlkGetAll", "Bad args: certBlkList is NULL ");
			return -2;
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CERTBLK_GET_ALL, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvCertBlkGetAll", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	// get respond data
        	byte[] buf = new byte[1024];
        	simpleTransceiver.getFrameData(buf, 0, simpleTransceiver.getFrameDataLen());


           	// The certificate list is parsed from offset 0 of the zero-filled 1024-byte buffer.
           	certBlkList.setCertBlkList(buf, 0);

           	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvCertBlkGetAll", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
	}


	/*
     * @eng Update a card black list item
     * @eng param cardNo: the black list card number
     * @eng return executed result
     *
     * @chn 更新卡黑名单数据库
     * @chn param cardNo: 黑名单数据的卡号
     * @chn return 成功返回0, 其它值失败
     */
	public int emvCardBlkUpdate(String cardNo){

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
		if(null == cardNo){
			Log.e("ArqEmvFile.emvCardBlkUpdate", "Bad args: cardNo == null");
			return -2;
		}

		if(cardNo.length() == 0){
			Log.e("ArqEmvFile.emvCardBlkUpdate", "Bad args: cardNo.length() == 0");
			return -2;
		}

		// Twenty hex characters is 10 bytes, the largest card number this command accepts.
		if(cardNo.length() > 20){
			Log.e("ArqEmvFile.emvCardBlkUpdate", "Bad args: cardNo.length() > 20");
			return -2;
		}

		// Each byte needs two hex digits, so a card number with an odd digit count is rejected
		// instead of padded.
		if(cardNo.length()%2 != 0){
			Log.e("ArqEmvFile.emvCardBlkUpdate", "Bad args: cardNo.length()%2 != 0");
			return -2;
		}
    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

    	 // append oper data to arq frame data
		simpleTransceiver.appendParameter((byte)cardNo.length()/2);
		simpleTransceiver.appendParameter(ArqConverts.hexStringToBytes(cardNo), cardNo.length()/2);
    	

        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CARDBLK_UPDATE, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvCardBlkUpdate", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvCardBlkUpdate", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
	}


	/*
     * @eng del/clear a card black list item
     * @eng param Oper: the income oper data
     *      Delete: delete a certain item
     *      Clear: clear the items in black list table
     * @eng param cardNo: the black list card number
     * @eng return executed result
     *
     * @chn 删除或者清空黑名单数据
     * @chn param Oper: the income oper data
     *      Delete: 删除特定的黑名单数据
     *      Clear: 清空黑名单数据
     * @chn param cardNo: 需要删除的卡号
     * @chn return 成功返回0, 其它值失败
     */
	public int emvCardBlkDel(RemoveOper oper, String cardNo){

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
		if(null == oper){
			Log.e("ArqEmvFile.emvCardBlkDel", "Bad args: oper == null");
			return -2;
		}

    	byte operByte = 0;
		if(oper == RemoveOper.Delete){
			operByte = 1;
		} else {
			operByte = 32;
		}

		// Card number checks apply only to Delete. Clear sends just the operation byte and ignores
		// cardNo.
		if(operByte == 1){
			if(null == cardNo){
				Log.e("ArqEmvFile.emvCardBlkDel", "Bad args: cardNo == null");
				return -2;
			}

			if(cardNo.length() == 0){
				Log.e("ArqEmvFile.emvCardBlkDel", "Bad args: cardNo.length() == 0");
				return -2;
			}

			if(cardNo.length() > 20){
				Log.e("ArqEmvFile.emvCardBlkDel", "Bad args: cardNo.length() > 20");
				return -2;
			}

			if(cardNo.length()%2 != 0){
				Log.e("ArqEmvFile.emvCardBlkDel", "Bad args: cardNo.length()%2 != 0");
				return -2;
			}
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

    	 // append oper data to arq frame data
		simpleTransceiver.appendParameter(operByte);

		if(operByte == 1){

			// The Delete payload is the operation byte, a length byte, then cardNo.length()/2 data
			// bytes.
			simpleTransceiver.appendParameter((byte)cardNo.length()/2);
			simpleTransceiver.appendParameter(ArqConverts.hexStringToBytes(cardNo), cardNo.length()/2);
		}
    	

        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CARDBLK_OPER, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvCardBlkDel", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvCardBlkDel", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
	}


	/*
     * @eng get the black list items
     * @eng param cardBlkList: receives the black list data read from the device
     * @eng return executed result
     *
     * @chn 获取黑名单数据
     * @chn param cardBlkList: 接收从设备读取的黑名单数据
     * @chn return 成功返回0, 其它值失败
     */
	public int emvCardBlkGetAll(CardBlkList cardBlkList){

    	ArqSimpleTransceiver simpleTransceiver = new ArqSimpleTransceiver();
    	
		if (cardBlkList == null) {
			Log.e("ArqEmvFile.emvCertBlkGetAll", "Bad args: certBlkList is NULL ");
			return -2;
		}

    	 // set arq timeout
		simpleTransceiver.setArqTimeOut();

        // send ARQ message
        int ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CARDBLK_GET_ALL, simpleTransceiver);
        if (ret < 0) {
        	// IO error
        	Log.e("ArqEmvFile.emvCertBlkGetAll", "IO Error!");
        	return -1;
        }

        // check frame respond
        short arqRespond = simpleTransceiver.getFrameRespond();
        if (arqRespond == EMV_FILE_SUCCESS) {
        	// get respond data
        	byte[] buf = new byte[1024];
        	simpleTransceiver.getFrameData(buf, 0, simpleTransceiver.getFrameDataLen());

        	// The blacklist is parsed from offset 0 of the zero-filled 1024-byte buffer.
        	cardBlkList.setCardBlkList(buf, 0);

           	return 0;
        } else if(arqRespond == EMV_LIB_LOAD_FAIL){
        	return -3;
        } else if(arqRespond == EMV_FILE_OPER_FAIL){
        	return -4;
        }

        // other error handler here
        Log.e("ArqEmvFile.emvCertBlkGetAll", "other error: respond = " + arqRespond + "; ret = " + ret);
        return -5;
	}
}
