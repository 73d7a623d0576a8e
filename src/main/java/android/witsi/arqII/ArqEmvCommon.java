package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

/**
 * IC卡操作通用接口
 * 
 * @remark 属于ArqServerFunction
 */
public class ArqEmvCommon extends ArqServerFunction {

	/***************************************************************************
	 * 定义
	 **************************************************************************/

	/**
	 * 余额类型
	 */
	public enum BalanceType implements Serializable {
		/**
		 * These constants are sent by ordinal, so their order is part of the device protocol.
		 * Reordering them or inserting a new one changes the code the device receives.
		 */
		AVAIL_OFFLIne_BALANCE, // 脱机余额现金
		EC_BALANCE, // 电子现金余额
		EC_BALANCE_LIMIT // 电子现金余额上限
	}

	/**
	 * log类型
	 */
	public enum LogType implements Serializable {
		/**
		 * These are sent by ordinal too, so their order must stay as the device expects.
		 */
		TRANS_LOG,
		LOAD_LOG
	}

	/** 命令类型定义 */
	private static final byte CMD_TYPE_EMV_COMMON        = (byte)0xE2; // IC通用指令-帧格式

	/** emv命令定义 */
	private static final byte CMD_EMV_INIT                     = 1; // emv初始化
	private static final byte CMD_EMV_GET_BALANCE              = 2; // 查询余额
	private static final byte CMD_EMV_GET_LOG_FMT              = 3; // 获取日志格式
	private static final byte CMD_EMV_GET_LOG_DATA             = 4; // 获取日志数据
	private static final byte CMD_EMV_GO_ONLINE                = 5; // 联机
	private static final byte CMD_EMV_UPDATE_CAPK              = 6; // 更新公钥
	private static final byte CMD_EMV_GET_VERSION              = 7; // 获取内核版本信息
	private static final byte CMD_EMV_CLEAR_TRANSLOG           = 8; // 清空电子现金交易日志
	private static final byte CMD_EMV_GET_KEL_CHECKSUM         = 9; // 获取密钥校验和
	
	/** 执行结果定义 */
	private static final short EMV_COMMON_EMVLIB_LOAD_FAIL        = -7670; // emv核加载失败
	private static final short EMV_COMMON_EMV_CAPK_LOAD_FAIL      = -7669; // Capk加载失败
	private static final short EMV_COMMON_EMV_AID_LOAD_FAIL       = -7668; // aid加载失败
	private static final short EMV_COMMON_READ_KEL_FAIL           = -7667; // 读KEL失败
	private static final short EMV_COMMON_CAPK_AID_FAIL           = -7666; // 加载capk、aid失败
	
	private static final short EMV_COMMON_SUCCESS                 = 0; // 执行成功

	private static final short EMV_COMMON_GET_BALANCE_FAIL        = -7675; // 获取余额失败
	private static final short EMV_COMMON_GET_LOG_RECROD_FAIL     = -7671; // 获取日志数据
	private static final short EMV_COMMON_GET_LOG_NULL            = -7672; // 日志为空
	private static final short EMV_COMMON_GET_LOG_FMT_FAIL        = -7673; // 获取日志格式失败
	private static final short EMV_COMMON_LOG_FAIL                = -7674; // 获取指定日志失败
	
	private static final short EMV_COMMON_EMV_FAIL                = -7676; // 交易执行错误
	
	private static final short EMV_COMMON_UPDATE_CAPK_FAIL        = -7677; // 更新CAPK失败
	private static final short EMV_COMMON_UPDATE_CAPK_DENIAL      = -7678; // 拒绝更新CAPK
	
	private static final short EMV_COMMON_ONLINE_FAIL             = -7679; // 联机失败

	
	/**
	 * 构造函数
	 * 
	 * @param mainActiviy
	 * @param speedArqServer
	 */
	public ArqEmvCommon(Context mainActiviy, ArqService speedArqServer) {
		super(mainActiviy, speedArqServer);

	}
	
	/**
	 * emv初始化
	 * 
	 * @param clearOldParam 清除旧参数
	 * <br> 1 - 恢复出厂参数
	 * @return ArqError
	 * <br> 0 - 成功
	 * <br> -1 - 通信失败
	 * <br> -2 - 内核加载失败
	 * <br> -3 - CAPK加载加载
	 * <br> -4 - AID加载加载
	 * <br> -5 - Capk、aid加载失败
	 * <br> -6 - 其它错误
	 */
	public int emvInit( int clearOldParam ) {
		// 构造数据
		ArqSimpleTransceiver t = new ArqSimpleTransceiver();
		t.setArqTimeOut();
		// This is sent as a single byte, so only the low 8 bits of clearOldParam reach the device.
		t.appendParameter((byte)clearOldParam);
		
		// 交换数据
		int ret = this.sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_INIT, t);
		
		// 解析数据
		if (ret < 0) {
			Log.e("ArqEmvCommon.emvInit", "IO Error!");
			return -1; // 通信失败
		}else {
			short respond = t.getFrameRespond();
			if (respond == EMV_COMMON_SUCCESS) {
				return 0; // 成功
			}else if (respond == EMV_COMMON_EMVLIB_LOAD_FAIL) {
				return -2; // emv核加载失败
			}else if (respond == EMV_COMMON_EMV_CAPK_LOAD_FAIL) {
				return -3; // CAPK加载加载
			}else if (respond == EMV_COMMON_EMV_AID_LOAD_FAIL) {
				return -4; // AID加载加载
			}else if (respond == EMV_COMMON_CAPK_AID_FAIL) {
				return -5; // 加载capk、aid失败
			}else {
				Log.e("ArqEmvCommon.emvInit", "other error: respond = " + respond + "; ret = " + ret);
				return -6; // 其它错误
			}
		}
	}
	
	/**
	 * 查询余额
	 * 
	 * @param type 余额类型
	 * @param mode 交易模式
	 * @return 成功，返回余额；失败，返回负数
	 * <br> -1 - 通信失败
	 * <br> -2 - 坏参数
	 * <br> -3 - emv核加载失败
	 * <br> -4 - 获取余额失败
	 * <br> -5 - 其它错误
	 */
	public double getBalance(BalanceType type, EmvParam.TransMode mode) {
		
		// 检查参数
		ArqSimpleTransceiver t = new ArqSimpleTransceiver();
		if (type == null || mode == null) {
			Log.e("ArqEmvCommon.getBalance", "Bad args: type is null or mode is null");
			return -2; // 坏参数
		}

		// 构造数据
		t.setArqTimeOut();
		t.appendParameter((byte)type.ordinal());
		t.appendParameter((byte)mode.ordinal());

		// 交换
		int ret = this.sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GET_BALANCE, t);

		// 解析数据
		if (ret < 0) {
			Log.e("ArqEmvCommon.getBalance", "IO Error!");
			return -1; // 通信失败
		}else {
			short respond = t.getFrameRespond();
			if (respond == EMV_COMMON_SUCCESS) {
				byte[] balance = new byte[24];
				// ret is reused for the read counts, so the final error log reports the last read
				// count, not the exchange result.
				ret = t.getFrameData(balance, 0, 1); // 余额长度
				if (ret == 1) {
					// Copy the length out first. The next read refills balance from index 0 and
					// overwrites balance[0]. The middle argument of getFrameData is the position
					// in the frame data, not in the target array.
					byte blen = balance[0];
					ret = t.getFrameData(balance, 1, blen); // 余额
					// A short data read falls through to the "other error" path and returns -5.
					if (ret == blen) {
						// The amount arrives in cents as BCD. For example, l = 1205 gives "12" +
						// "." + "0" + "5", i.e. 12.05, and l = 1230 gives 12.30. Amounts are never
						// negative, so a negative return is always an error code.
						long l = ArqConverts.bcd2Dec(balance, blen);
						// 分转换为元，分位不足两位时补0
						return Double.parseDouble(l / 100 + "." + (l % 100 < 10 ? "0" : "") + l % 100);
					}
				}else {
					Log.e("ArqEmvCommon.getBalance", "Got 1-Bytes Len failed.");		
				}
			}else if (respond == EMV_COMMON_EMVLIB_LOAD_FAIL) {
				Log.e("ArqEmvCommon.getBalance", "emv load fail.");	
				return -3; // emv核加载失败
			}else if (respond == EMV_COMMON_GET_BALANCE_FAIL) {
				Log.e("ArqEmvCommon.getBalance", "get balanc failed.");	
				return -4; // 获取余额失败
			}
			
			Log.e("ArqEmvCommon.getBalance", "other error: respond = " + respond + "; ret = " + ret);
			return -5; // 其它错误
		}
	}
	
	/**
	 * 获取日志格式
	 * 
	 * @param type 日志类型
	 * @param mode 交易模式
	 * @param outLog 设置日志格式
	 * @return 执行结果
	 * <br> 0 - 成功
	 * <br> -1 - 通信失败
	 * <br> -2 - 坏参数
	 * <br> -3 - emv核加载失败
	 * <br> -4 - 获取日志失败
	 * <br> -5 - 日志为空
	 * <br> -6 - 获取日志格式失败
	 * <br> -7 - 其它错误
	 */
	public int getLogFmt(LogType type, EmvParam.TransMode mode, PbocLog outLog) {

		// 检查参数
		ArqSimpleTransceiver t = new ArqSimpleTransceiver();
		if (type == null || mode == null || outLog == null) {
			Log.e("ArqEmvCommon.getLogFmt", "Bad args: type == null|| mode == null || outLog == null");
			return -2; // 坏参数
		}

		// 构造数据
		t.setArqTimeOut();
		t.appendParameter((byte)type.ordinal());
		t.appendParameter((byte)mode.ordinal());

		// 交换
		int ret = this.sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GET_LOG_FMT, t);

		// 解析数据
		if (ret < 0) {
			Log.e("ArqEmvCommon.getLogFmt", "IO Error!");
			return -1; // 通信失败
		}else {
			short respond = t.getFrameRespond();
			if (respond == EMV_COMMON_SUCCESS) {
				byte[] logIdx     = new byte[1];
				byte[] fmtLen     = new byte[1];
				byte[] fmtData    = new byte[256];

				t.getFrameData(logIdx , 0, 1); // 索引
				t.getFrameData(fmtLen , 1, 1); // 格式长度
				// The length is read as unsigned (0 to 255), which always fits in the 256-byte
				// buffer. Format data starts at frame offset 2, after the index and the length.
				t.getFrameData(fmtData, 2, fmtLen[0] & 0xFF); // 格式数据
				
				// 设置log
				if (0 == outLog.setLogFmt(type, mode, logIdx[0], fmtData, fmtLen[0] & 0xFF))
					return 0; // 成功
				else {
					// A rejection by outLog is reported as -2, the same code used for null
					// arguments.
					Log.e("ArqEmvCommon.getLogFmt", "set log fmt err.");
					return -2; // 坏参数
				}

			}else if (respond == EMV_COMMON_EMVLIB_LOAD_FAIL) {
				Log.e("ArqEmvCommon.getLogFmt", "emv load fail.");	
				return -3; // emv核加载失败
			}else if (respond == EMV_COMMON_LOG_FAIL) {
				Log.e("ArqEmvCommon.getLogFmt", "get log failed.");	
				return -4; // 获取日志失败
			}else if (respond == EMV_COMMON_GET_LOG_NULL) {
				Log.e("ArqEmvCommon.getLogFmt", "log is null.");	
				return -5; // 日志为空
			}else if (respond == EMV_COMMON_GET_LOG_FMT_FAIL) {
				Log.e("ArqEmvCommon.getLogFmt", "get log fmt failed.");	
				return -6; // 获取日志格式失败
			}
			
			Log.e("ArqEmvCommon.getLogFmt", "other error: respond = " + respond + "; ret = " + ret);
			return -7; // 其它错误
		}
	}
	
	/**
	 * 获取日志数据
	 * 
	 * @param logIdx 日志索引
	 * @param outLog 设置日志数据
	 * @return 执行结果
	 * <br> 0 - 成功
	 * <br> -1 - 通信失败
	 * <br> -2 - 坏参数
	 * <br> -3 - emv核加载失败
	 * <br> -4 - 获取日志失败
	 * <br> -5 - 获取日志数据失败
	 * <br> -6 - 其它错误
	 */
	public int getLogData(int logIdx, PbocLog outLog) {

		// 检查参数
		ArqSimpleTransceiver t = new ArqSimpleTransceiver();
		if (outLog == null) {
			Log.e("ArqEmvCommon.getLogData", "Bad args: mode == null || outLog == null");
			return -2; // 坏参数
		}

		// 构造数据
		t.setArqTimeOut();
		// The type and mode are taken from outLog, so they must be set on it before this call. A
		// null type or mode throws here.
		t.appendParameter((byte)outLog.getLogType().ordinal());
		t.appendParameter((byte)outLog.getTransMode().ordinal());
		// The index is sent as one byte, so values above 255 wrap; for example, 256 becomes 0.
		t.appendParameter((byte)logIdx);
		
		// 交换
		int ret = this.sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GET_LOG_DATA, t);

		// 解析数据
		if (ret < 0) {
			Log.e("ArqEmvCommon.getLogData", "IO Error!");
			return -1; // 通信失败
		}else {
			short respond = t.getFrameRespond();
			if (respond == EMV_COMMON_SUCCESS) {
				byte[] dataLen    = new byte[1];
				byte[] logData    = new byte[256];
				
				t.getFrameData(dataLen, 0, 1); // 数据长度
				// The length is read as unsigned (0 to 255), so the data always fits in the
				// 256-byte buffer.
				t.getFrameData(logData, 1, dataLen[0] & 0xFF); // 日志数据
				
				// 设置log
				if (0 == outLog.setLogData(logData, dataLen[0] & 0xFF))
					return 0; // 成功
				else {
					Log.e("ArqEmvCommon.getLogData", "set log data err.");
					return -2; // 坏参数
				}

			}else if (respond == EMV_COMMON_EMVLIB_LOAD_FAIL) {
				Log.e("ArqEmvCommon.getLogData", "emv load fail.");	
				return -3; // emv核加载失败
			}else if (respond == EMV_COMMON_LOG_FAIL) {
				Log.e("ArqEmvCommon.getLogData", "get log failed.");	
				return -4; // 获取日志失败
			}else if (respond == EMV_COMMON_GET_LOG_RECROD_FAIL) {
				Log.e("ArqEmvCommon.getLogData", "get log data failed.");	
				return -5; // 获取日志数据失败
			}
			
			Log.e("ArqEmvCommon.getLogData", "other error: respond = " + respond + "; ret = " + ret);
			return -6; // 其它错误
		}
	}
	
	/**
	 * 联机交易
	 * 
	 * @param inOnline 发送联机交易数据
	 * @param inLen 数据长度
	 * @param outOnline 接收联机交易响应数据
	 * @return 执行结果
	 * <br> >=0 - 成功
	 * <br> -1 - 通信失败
	 * <br> -2 - 坏参数
	 * <br> -3 - 联机失败
	 * <br> -4 - 其它错误
	 */
	public int online(byte[] inOnline, int inLen, byte[] outOnline) {

		// 检查参数
		byte[] len = new byte[2];
		ArqSimpleTransceiver t = new ArqSimpleTransceiver();
		if (inLen < 0) {
			Log.e("ArqEmvCommon.online", "Bad args: inLen err." );
			return -2; // 坏参数
		}
		if (inOnline.length < inLen) {
			Log.e("ArqEmvCommon.online", "Bad args: inBuf.length = " + inOnline.length + "; inLen = " + inLen);
			return -2; // 坏参数
		}

		// 构造数据
		t.setArqTimeOut();
		// The length goes out as 2 BCD bytes ahead of the data, so inLen is limited to four
		// decimal digits.
		t.appendParameterDec2Bcd(inLen, 2);
		t.appendParameter(inOnline, inLen);
		
		// 交换
		int ret = this.sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GO_ONLINE, t);

		// 解析数据
		if (ret < 0) {
			Log.e("ArqEmvCommon.online", "IO Error!");
			return -1; // 通信失败
		}else {
			short respond = t.getFrameRespond();
			if (respond == EMV_COMMON_SUCCESS) {
				// 读取数据长度
				ret = t.getFrameData(len, 0, 2);
				if (ret == 2) {
					// The response carries a 2-byte BCD length at frame offset 0, followed by the
					// data from offset 2. A zero length counts as success and returns 0.
					int reclen = (int)ArqConverts.bcd2Dec(len, 2);
					// The exchange is already complete at this point. If outOnline is too small,
					// the response is dropped and -2 is returned.
					if (reclen > outOnline.length) {
						// 响应数据过大
						Log.e("ArqEmvCommon.online", "Bad args: outBuf.length = " + outOnline.length + "; reclen = " + reclen);
						return -2; // 坏参数
					}
					
					// 读取数据
					ret = t.getFrameData(outOnline, 2, reclen);
					if (ret == reclen) {
						return reclen;
					}
					
				}else {
					Log.e("ArqEmvCommon.online", "Got 2-Bytes BCD failed.");		
				} // end of  读取数据长度;
				
			}else if (respond == EMV_COMMON_ONLINE_FAIL) {
				Log.e("ArqEmvCommon.online", "online failed.");	
				return -3; // 联机失败
			}
			
			Log.e("ArqEmvCommon.online", "other error: respond = " + respond + "; ret = " + ret);
			return -4; // 其它错误
		}
	}
	
	/**
	 * CAPK更新
	 * 
	 * @return 执行结果
	 * <br> 0 - 成功
	 * <br> -1 - 通信失败
	 * <br> -2 - 联机失败
	 * <br> -3 - 拒绝更新
	 * <br> -4 - 更新失败
	 * <br> -5 - 其它错误
	 */
	public int capkUpdate() {

		ArqSimpleTransceiver t = new ArqSimpleTransceiver();
		
		// 构造数据
		t.setArqTimeOut();
		
		// 交换
		int ret = this.sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_UPDATE_CAPK, t);

		// 解析数据
		if (ret < 0) {
			Log.e("ArqEmvCommon.capkUpdate", "IO Error!");
			return -1; // 通信失败
		}else {
			// 返回命令执行异常码
			short respond = t.getFrameRespond();
			if (respond == EMV_COMMON_SUCCESS) {			
				return 0; // 成功
			}else if (respond == EMV_COMMON_ONLINE_FAIL) {
				// Online failure maps to -2 here but to -3 in online(). Each method numbers its
				// returns independently.
				return -2; // 联机失败
			}else if (respond == EMV_COMMON_UPDATE_CAPK_DENIAL) {
				return -3; // 拒绝更新
			}else if (respond == EMV_COMMON_UPDATE_CAPK_FAIL) {
				return -4; // 更新失败
			}
			
			Log.e("ArqEmvCommon.capkUpdate", "other error: respond = " + respond + "; ret = " + ret);
			return -5; // 其它错误
		}
	}
	
	/**
	 * 获取内核版本信息
	 * 
	 * @param versionBuf 版本信息缓冲区
	 * @return 执行结果
	 * <br> >0 - 成功，版本长度
	 * <br> -1 - 通信失败
	 * <br> -2 - 坏参数
	 * <br> -3 - 内核加载失败
	 * <br> -4 - 其它错误
	 */
	public int getEmvVersion( byte[] versionBuf ) {
			
		ArqSimpleTransceiver t = new ArqSimpleTransceiver();
		
		// 构造数据
		t.setArqTimeOut();		
		
		// 交换
		int ret = this.sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GET_VERSION, t);

		// 解析数据
		if (ret < 0) {
			Log.e("ArqIcc.getEmvVersion", "IO Error!");
			return -1; // 通信失败
		}else {
			// 返回命令执行异常码
			short respond = t.getFrameRespond();
			if (respond == EMV_COMMON_SUCCESS) {
				// 返回命令数据长度				
				int reclen = t.getFrameDataLen();
				if ( reclen > versionBuf.length ) {
					// 响应数据过大
					Log.e("ArqIcc.getEmvVersion", "Bad args: outBuf.length = " + versionBuf.length + "; reclen = " + reclen);
					return -2; // 坏参数
				}
				
				// 读取数据
				ret = t.getFrameData(versionBuf, 0, reclen);
				// A short read falls through to -4.
				if (ret == reclen) {
					return ret;
				}
			}else if (respond == EMV_COMMON_EMVLIB_LOAD_FAIL) {
				return -3; // 内核加载失败
			}
			
			Log.e("ArqIcc.getEmvVersion", "other error: respond = " + respond + "; ret = " + ret);
			return -4; // 其它错误			
		}
	}

	/**
	 * 清除电子现金交易
	 * 
	 * @return 执行结果
	 * <br> 0 - 成功
	 * <br> -1 - 通信失败
	 * <br> -2 - 其他失败
	 */
	public int clearTransLog( ) {
			
		ArqSimpleTransceiver t = new ArqSimpleTransceiver();
		
		// 构造数据
		t.setArqTimeOut();		
		
		// 交换
		int ret = this.sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_CLEAR_TRANSLOG, t);

		// 解析数据
		if (ret < 0) {
			Log.e("ArqEmvCommon.clearTransLog", "IO Error!");
			return -1; // 通信失败
		}else {
			// 返回命令执行异常码
			short respond = t.getFrameRespond();
			if (respond == EMV_COMMON_SUCCESS) {
				return 0; // 成功
			}
			
			Log.e("ArqEmvCommon.clearTransLog", "other error: respond = " + respond + "; ret = " + ret);
			return -2; // 其它错误			
		}
	}

	/**
	 * 获取密钥校验和
	 * 
	 * @param keNo 密钥索引
	 * <br> 0 - 所有密钥
	 * <br> >0 - 单个密钥索引
	 * @return 成功返回校验和；失败返回负数
	 * <br> -1 - 通信失败
	 * <br> -2 - 坏参数
	 * <br> -3 - 密钥未找到
	 * <br> -4 - 无密钥
	 * <br> -5 - 其他错误
	 */
	public long getCheckSum( int keNo ) {

		// 构造数据
		ArqSimpleTransceiver t = new ArqSimpleTransceiver();
		t.setArqTimeOut();
		// keNo is sent as one byte. 0 selects all keys, and values above 255 wrap.
		t.appendParameter((byte)keNo);
		
		// 交换
		int ret = this.sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GET_KEL_CHECKSUM, t);

		// 解析数据
		if (ret < 0) {
			Log.e("ArqEmvCommon.getCheckSum", "IO Error!");
			return -1; // 通信失败
		}else {
			short respond = t.getFrameRespond();
			if (respond == EMV_COMMON_SUCCESS) {

				int datalen = t.getFrameDataLen();
				// The checksum must be exactly 8 BCD bytes, i.e. 16 decimal digits, which always
				// fits in a long. Any other length is reported as -2.
				if (datalen != 8) {
					Log.e("ArqEmvCommon.getCheckSum", "len != 8");
					return -2; // 坏参数
				}
				
				byte[] checkSum = new byte[8];
				t.getFrameData(checkSum, 0, 8);

				return ArqConverts.bcd2Dec(checkSum, 8);
			}else if (respond == EMV_COMMON_EMV_AID_LOAD_FAIL) {
				return -3; // 密钥未找到
			}else if (respond == EMV_COMMON_READ_KEL_FAIL) {
				return -4; // 无密钥
			}
			
			Log.e("ArqEmvCommon.getCheckSum", "other error: respond = " + respond + "; ret = " + ret);
			return  -5; // 其他错误
		}
	}
}
