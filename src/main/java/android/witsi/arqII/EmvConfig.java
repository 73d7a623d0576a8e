/*
 * Holds one terminal's EMV parameter set: plain scalar and text fields, plus four bit-flag byte
 * arrays (mIcs, mCap, mAddCap, mTransProp). It also packs the whole set into a byte layout and
 * reads it back. Each flag enum constant is mapped by its ordinal to an entry in a matching short
 * table; the entry gives a byte index and a bit mask, which the Set, UnSet and Get methods apply.
 * The constructor runs the four init methods to put default bits into the zeroed arrays.
 * outEmvConfig and inEmvConfig walk the fields in the same order with the same widths, so a buffer
 * written by one can be parsed by the other.
 */
package android.witsi.arqII;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/*
 * This is the object used to store EMV Configuration.
 *
 * 该类保存EMV参数配置信息。
 */
public class EmvConfig implements Serializable {
	
	/**
	 * Log tag used by the Log.i calls in inEmvConfig.
	 */
	private String TAG="emvConfig";
	/**
	 * Gates the four Log.i calls in inEmvConfig; no other code reads it.
	 */
	private boolean D = true;
	
	/**
	 * Each entry holds a byte index in its high byte and a one-bit mask in its low byte. The entry
	 * at position n belongs to the ICS constant with ordinal n. For example, 0x0180 at position 6
	 * (DA_Support_IPKC_Revoc_Check) means bit 0x80 of mIcs[1]. There are 40 entries for the 40
	 * constants, and the highest byte index, 6, fits the 7-byte mIcs.
	 */
	private final short[] ICS_TABLE = {0x0080, 0x0040, 0x0020, 0x0010, 0x0008, 0x0004,
			0x0180, 0x0140, 0x0120, 0x0110, 0x0280, 0x0240, 0x0220, 0x0210, 0x0208, 0x0380, 0x0340, 0x0320, 0x0310, 0x0308,
			0x0304, 0x0302, 0x0480, 0x0440, 0x0420, 0x0410, 0x0408, 0x0404, 0x0402, 0x0401, 0x0580, 0x0540, 0x0520, 0x0510,
			0x0508, 0x0504, 0x0502, 0x0680, 0x0640, 0x0620};									
	
	/**
	 * Same packing for CAP into mCap. There are 13 entries for 13 constants, and byte indexes 0 to
	 * 2 fit the 3-byte array.
	 */
	private final short[] CAP_TABLE = {0x0080, 0x0040, 0x0020, 0x0180, 0x0140, 0x0120, 0x0110, 0x0108, 0x0101, 0x0280, 0x0240, 	
		0x0220, 0x0208};

	/**
	 * Same packing for ADD_CAP into mAddCap. There are 27 entries for 27 constants, and byte
	 * indexes 0 to 4 fit the 5-byte array.
	 */
	private final short[] ADD_CAP_TABLE = {0x0080, 0x0040, 0x0020, 0x0010, 0x0008, 0x0004,  
	0x0002, 0x0001, 0x0180, 0x0280, 0x0240, 0x0220, 0x0210, 0x0380, 0x0340, 0x0320, 0x0310, 0x0302, 0x0301, 0x0480, 0x0440,
	0x0420, 0x0410, 0x0408, 0x0404, 0x0402, 0x0401}; 							
	
	/**
	 * Same packing for TRANS_PROP into mTransProp. There are 10 entries; no entry uses byte index
	 * 2, and the last entry, 0x0380, addresses bit 0x80 of mTransProp[3].
	 */
	private final short[] TRANS_PROP_TABLE = {0x0080, 0x0040, 0x0020, 0x0010, 0x0008, 
	0x0004, 0x0002, 0x0180, 0x0140, 0x0380};
	
	
	// 以下成员为外部设置项
	private Status mStatus = Status.BCTC_ENB;             	// 0x01/0x02/0x04/0x08/0x10/0x20 分别标识银联/PBOC2/VISA/MasterCard/JCB/AMEX
	private boolean mEcIndicator = true;                  	// 终端是否支持电子现金
	private boolean mSmIndicator = true;					// 终端是否支持SM513所发卡
	private long    mTransRefConv = 0;                		// 附加历史交易记录
	private byte    mType = 0x22;                           // 交易类型
	private int		mTransCurrCode = 156;               	// 交易货币代码
	private int		mTransCurrExp = 2;                    	// 交易货币代码指数
	private int		mTransRefCurrCode = 156;            	// 交易参考货币代码
	private int		mTransRefCurrExp = 2;				   	// 交易参考货币代码指数
	private int		mTermCountryCode = 156;             	// 终端国家代码
	private boolean mStatusCheck = true;                  	// 是否校验UnpredictNumber	
	/**
	 * Number of valid bytes at the start of mDefaultDdol. Zero means none: the getter returns
	 * null, and outEmvConfig writes only the zero length byte.
	 */
	private int		mDefaultDdolLen = 0;                  	// Default DDOL
	private byte [] mDefaultDdol = new byte[128];         	
	/**
	 * Same length-prefixed scheme as the DDOL pair, for mDefaultTdol.
	 */
	private int		mDefaultTdolLen = 0;					//Default TDOL
	private byte [] mDefaultTdol = new byte[128];  	        
	private long	mAcqId = 0;		                   	  	// 收单机构标识             
	/**
	 * Fixed 8-byte field padded with zeros by the setter; it is serialized at full width whatever
	 * its content.
	 */
	private byte []	mTerminalId = new byte[8];             	// 终端号 
	private int 	mMerCategoryCode = 0;         					// 商户分类代码   
	private byte [] mMerchantId = new byte[15];				// 商户号
	/**
	 * Governs how many bytes of mMerchantName are read by the getter and serialized. The ID fields
	 * around it, by contrast, are written at full width.
	 */
	private int		mMerchantNameLen = 0;					// 商户名称长度
	private byte [] mMerchantName = new byte[20];  	        // 商户名称
	private byte [] mIfdSerialNum = new byte[8];            // 接口设备序列号
	/**
	 * mIcs, mCap, mAddCap and mTransProp change only through the table-driven Set/UnSet methods or
	 * the raw copies in inEmvConfig.
	 */
	private byte [] mIcs = new byte[7];						//IC卡厂商错误及特殊要求信息
	private byte [] mCap = new byte[3];						//终端性能
	private byte [] mAddCap = new byte[5];					//附加终端性能
	private byte [] mTransProp = new byte[4];				//交易性能
	/**
	 * Default 0x05 is contact IC reading according to setPosEntry's table. This and
	 * _fallback_posentry are the last two bytes of the serialized layout.
	 */
	private int 	_pos_entry = 0x05;                		// 接触式
	private int 	_fallback_posentry = 0x80;        		// Fallback 属性

	/**
	 * Field initializers have already allocated zeroed arrays, so the init calls only need to set
	 * bits. After construction mCap is {0xE0, 0xD9, 0xC8} and mTransProp is {0x36, 0x00, 0x00,
	 * 0x80}.
	 */
	public EmvConfig() {
		icsInit();
		terminalCapInit();
		addTerminalCapInit();
		transPropInit();
	}
	
	/**
	 * 设置EMV内核支持状态
	 * @param status: 支持的EMV内核
	 * @return 
	 * 			- 0   成功
	 * 			- -1  失败
	 */
	public int setStatus(Status status){
		// A null argument leaves the previous status in place.
		if(null==status)
			return -1;
		mStatus = status;
		return 0;
	}
	
	/**
	 * 获取EMV内核支持状态
	 * @return EMV内核支持状态
	 */
	public Status getStatus(){
		return mStatus;
	}

	/**
	 * 设置终端是否支持电子现金功能
	 * @param ecIndicator
	 * 			- false   不支持
	 * 			- true   支持
	 */
	public void setEcIndicator(boolean ecIndicator) {
		this.mEcIndicator = ecIndicator;
	}

	/**
	 * 获取终端是否支持电子现金功能
	 * 			- false   不支持
	 * 			- true   支持
	 */
	public boolean getEcIndicator() {
		return mEcIndicator;
	}
	
	/**
	 * 设置终端是否支持SM513卡：
	 * @param smIndicator:
	 *          - false  不支持
	 * 			- true  支持
	 */
	public void setSmIndicator(boolean smIndicator) {
		this.mSmIndicator = smIndicator;
	}
	
	/**
	 * 获取终端是否支持SM513卡
	 * 			- false   不支持
	 * 			- true   支持
	 */
	public boolean getSmIndicator() {
		return mSmIndicator;
	}

	/**
	 * 设置附加历史交易金额记录。该文件用作证书交易（脱机）时交易资金的检查。
	 * @param transRefConv
	 */
	public void setTransRefConv(long transRefConv) {
		this.mTransRefConv = transRefConv;
	}

	/**
	 * 获取附加历史交易金额记录值
	 * @return 附加历史交易金额记录
	 */
	public long getTransRefConv() {
		return mTransRefConv;
	}

	/**
	 * 设置交易类型
	 * @param type : 交易类型 
	 * <pre>
	 *                   00  =  商品和服务
	 *                   01   =  currency
	 *                   02 =  cheques
	 *                   10 =  分期付款
	 *                   20 =  取款（圈存）
	 *                   21 =  存款（退圈存）
	 *                   22 =  消费（充值/消费）
	 *                   23 =  send money 22+23,相当于转账
	 *                   24 =  received money
	 *                   30 =  返回（退货）
	 *                   40 =  授权
	 *                   50 =  account funding (PBOC 标准)
	 * </pre>																	 
	 */
	public void setType(byte type) {
		this.mType = type;
	}

	/**
	 * 获取交易类型
	 * @return 交易类型
	 */
	public byte getType() {
		return mType;
	}

	/**
	 * 设置交易货币代码
	 * @param transCurrCode 
	 * <pre>
	 * 			0156   =  人民币（默认值）
	 * 			0240   =  区域之间人民币  和  cent  协商值
	 * 			0241   = Cent 和Cent 协商值
	 * 			0242   = 人民币和美元协商值
	 * 			0243   =  美元和cent 协商值
	 * </pre>
	 */
	public void setTransCurrCode(int transCurrCode) {
		this.mTransCurrCode = transCurrCode;
	}

	/**
	 *获取交易货币代码
	 * @return 交易货币代码
	 */
	public int getTransCurrCode() {
		return mTransCurrCode;
	}

	/**
	 * 设置交易货币指数
	 * @param transCurrExp
	 * <pre>
	 *            范围 0x00 – 0x09.
	 * </pre>
	 */
	public void setTransCurrExp(int transCurrExp) {
		this.mTransCurrExp = transCurrExp;
	}

	/**
	 * 获取交易货币指数
	 * @return 货币指数
	 */
	public int getTransCurrExp() {
		return mTransCurrExp;
	}

	/**
	 * 设置交易参考货币代码
	 * @param transRefCurrCode
	 * <pre> 
	 * 			0156   =  人民币（默认值）
	 * 			0240   =  区域之间人民币  和  cent  协商值
	 * 			0241   = Cent 和Cent 协商值
	 * 			0242   = 人民币和美元协商值
	 * 			0243   =  美元和cent 协商值
	 * </pre>
	 */
	public void setTransRefCurrCode(int transRefCurrCode) {
		this.mTransRefCurrCode = transRefCurrCode;
	}

	/**
	 * 获取交易参考货币代码
	 * @return 交易参考货币代码
	 */
	public int getTransRefCurrCode() {
		return mTransRefCurrCode;
	}

	/**
	 * 设置交易参考货币指数
	 * @param transRefCurrExp
	 * <pre>
	 *            范围 0x00 – 0x09.
	 * </pre>
	 * 
	 */
	public void setTransRefCurrExp(int transRefCurrExp) {
		this.mTransRefCurrExp = transRefCurrExp;
	}

	/**
	 * 获取交易参考货币指数
	 * @return 交易参考货币指数
	 */
	public int getTransRefCurrExp() {
		return mTransRefCurrExp;
	}

	/**
	 * 设置终端国家代码
	 * @param termCountryCode : 终端国家代码(常用：中国（156）)
	 */
	public void setTermCountryCode(int termCountryCode) {
		this.mTermCountryCode = termCountryCode;
	}

	/**
	 * 获取终端国家代码
	 * @return 终端国家代码
	 */
	public int getTermCountryCode() {
		return mTermCountryCode;
	}

	
	/**
	 * 设置是否校验UnpredictNumber
	 * @param statusCheck
	 * 			- false   不校验
	 * 			- true   校验(默认值)
	 */
	public void setStatusCheck(boolean statusCheck) {
		this.mStatusCheck = statusCheck;
	}

	/**
	 * 获取是否校验UnpredictNumber
	 * @return 是否校验
	 */
	public boolean getStatusCheck() {
		return mStatusCheck;
	}

	

	/**
	 * 默认DDOL 数据
	 * @param defaultDdol
	 * @return 成功返回  0
	 * 			失败返回-1
	 */
	public int setDefaultDdol(String defaultDdol) {
		
		// The string is hex text, two characters per byte, so it must be non-empty and of even
		// length. For example, "9F3704" passes and gives a length of 3.
		if(defaultDdol==null || defaultDdol.length()%2!=0 || defaultDdol.length()==0)
			return -1;
		else
			mDefaultDdolLen = defaultDdol.length()/2;
		
		// Only the first mDefaultDdolLen bytes are overwritten. Bytes left over from an earlier,
		// longer value stay in the array, but the length field keeps every reader from seeing
		// them.
		System.arraycopy(ArqConverts.hexStringToBytes(defaultDdol), 0, mDefaultDdol, 0, mDefaultDdolLen);
		return 0;
	}

	/**
	 * 获取默认DDOL 数据
	 * @return DDOL
	 */
	public String getDefaultDdol() {
		// A zero length yields null rather than an empty string.
		if(mDefaultDdolLen ==0)
			return null;
		return ArqConverts.bytesToHexString(mDefaultDdol, 0, mDefaultDdolLen);
	}
	
	/**
	 * 默认TDOL 数据
	 * @param defaultTdol : 默认TDOL数据
	 * @return 成功返回0
	 * 			失败返回-1
	 * 			设置默认TDOL为“00000000000100000000000002”时，可以查询国际卡脱机交易TC值。
	 */
	public int setDefaultTdol(String defaultTdol) {
		
		// Same checks as setDefaultDdol: non-null, non-empty, even-length hex text, giving
		// length/2 bytes.
		if(defaultTdol==null || defaultTdol.length()%2!=0 || defaultTdol.length()==0)
			return -1;
		else
			mDefaultTdolLen = defaultTdol.length()/2;
		
		System.arraycopy(ArqConverts.hexStringToBytes(defaultTdol), 0, mDefaultTdol, 0, mDefaultTdolLen);
		return 0;
	}

	/**
	 * 获取默认TDOL 数据
	 * @return TDOL
	 */
	public String getDefaultTdol() {
		if(mDefaultTdolLen ==0)
			return null;
		return ArqConverts.bytesToHexString(mDefaultTdol, 0, mDefaultTdolLen);
	}

	/**
	 * 设置所用该终端的收单机构标识。（发卡行自己设置）
	 * @param acqId 
	 */
	public void setAcqId(long acqId) {
		this.mAcqId = acqId;
	}

	/**
	 * 获取当前终端的收单机构标识。
	 * @return 收单机构标识
	 */
	public long getAcqId() {
		return mAcqId;
	}

	/**
	 * 设置终端标识(银行提供的终端号)
	 * @param terminalId 
	 * @return 成功返回  0
	 * 			失败返回-1
	 * 			长度小于等于8字节
	 */
	public int setTerminalId(String terminalId) {
		
		try {
			// The limit applies to the GB2312-encoded bytes, not the character count. A Chinese
			// character takes two bytes in GB2312, so four of them already reach the 8-byte limit.
			if(terminalId==null || terminalId.length()==0 || terminalId.getBytes("GB2312").length>8)
				return -1;
			else
			{
				// Zero-filling first means a shorter ID leaves no trailing bytes from a previous,
				// longer one. The zero padding also marks where the getter's string ends.
				ArqConverts.memset(mTerminalId, 0, (byte) 0x00, mTerminalId.length);
				System.arraycopy(terminalId.getBytes("GB2312"), 0, mTerminalId, 0, terminalId.getBytes("GB2312").length);
			}	 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取终端标识（终端号）
	 * @return 终端号
	 */
	public String getTerminalId() {
		
		try {
			// The length comes from ArqConverts.strlen over the zero-padded array. An ID of
			// exactly 8 bytes fills the whole array.
			return new String( mTerminalId, 0, ArqConverts.strlen(mTerminalId),"GB2312" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 设置商户分类代码
	 * @param merCategoryCode  商户分类代码
	 */
	public void setMerCategoryCode(int merCategoryCode) {
		this.mMerCategoryCode = merCategoryCode;
	}

	/**
	 * 获取商户分类代码
	 * @return 商户分类代码
	 */
	public long getMerCategoryCode() {
		return mMerCategoryCode;
	}

	/**
	 * 设置商户标识(银行提供的商户号)
	 * @param merchantId 
	 * @return 成功返回  0
	 * 			失败返回-1
	 * 			长度小于等于15字节
	 */
	public int setMerchantId(String merchantId) {

		try {
			// Same scheme as setTerminalId, with a 15-byte limit on the encoded merchant ID.
			if(merchantId==null || merchantId.length()==0 || merchantId.getBytes("GB2312").length>15)
				return -1;
			else
			{
				ArqConverts.memset( mMerchantId, 0, (byte) 0x00, mMerchantId.length );
				System.arraycopy(merchantId.getBytes("GB2312"), 0, mMerchantId, 0, merchantId.getBytes("GB2312").length);
			}	 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return 0;

	}

	/**
	 * 获取商户标识（商户号）
	 * @return 商户号
	 */
	public String getMerchantId() {
		
		try {
			return new String( mMerchantId, 0, ArqConverts.strlen(mMerchantId),"GB2312" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 设置商户名称
	 * @param merchantName
	 * @return 操作结果
	 * 			- 0  成功
	 * 			- -1  失败
	 */
	public int setMerchantName(String merchantName) {

		try {
			if(merchantName==null || merchantName.length()==0 || merchantName.getBytes("GB2312").length>20)
				return -1;
			else
			{
				// Clears all 20 bytes before the copy, so no byte from an older name remains past
				// the new length.
				for(int i=0;i<mMerchantName.length;i++)
					mMerchantName[i]=0;
				// The encoded length is stored explicitly, because the getter and outEmvConfig use
				// it instead of scanning for a zero.
				mMerchantNameLen=merchantName.getBytes("GB2312").length;
				System.arraycopy(merchantName.getBytes("GB2312"), 0, mMerchantName, 0, mMerchantNameLen);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	
	/**
	 * 获取商户名称
	 * @return 商户名称
	 * 			- null 失败
	 * 			- other:成功
	 */
	public String getMerchantName() {
		
		try {
			// Decodes exactly mMerchantNameLen bytes; a length of 0 gives an empty string, not
			// null.
			return new String( mMerchantName, 0,mMerchantNameLen,"GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置接口设备序列号
	 * @param ifdSerialNum
	 * @return 设置结果：
	 * 			- 0   成功
	 * 			- -1   失败
	 * 			长度小于等于8字节
	 */
	public int setIfdSerialNum(String ifdSerialNum) {
		
		try {
			// Same scheme as setTerminalId: at most 8 GB2312 bytes, zero-padded.
			if(ifdSerialNum==null || ifdSerialNum.length()==0 || ifdSerialNum.getBytes("GB2312").length>8)
				return -1;
			else
			{
				ArqConverts.memset(mIfdSerialNum, 0, (byte) 0x00, mIfdSerialNum.length);
				System.arraycopy(ifdSerialNum.getBytes("GB2312"), 0, mIfdSerialNum, 0, ifdSerialNum.getBytes("GB2312").length);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
		 
	}

	/**
	 * 获取接口设备序列号
	 * @return 接口设备序列号
	 */
	public String getIfdSerialNum() {
		
		try {
			return new String( mIfdSerialNum, 0, ArqConverts.strlen(mIfdSerialNum),"GB2312" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 ********************************************Terminal  Capabilities*****************************************************
	 */
	/**
	 * 设置IC卡厂商错误及特殊要求参数
	 * @param icsOptSet：IC卡属性设置选项
	 * @return 操作结果
	 * 			- 0：成功
	 * 			- -1：失败
	 */
	public int icsOptSet(ICS icsOptSet) {
		
		if(null==icsOptSet)
			return -1;
		// The high byte of the table entry selects the array index and the low byte is OR-ed in.
		// For example, CV_Support_Bypass_PIN has ordinal 10, entry 0x0280, so mIcs[2] |= 0x80.
		// Setting an option twice changes nothing more.
		mIcs[ICS_TABLE[icsOptSet.ordinal()]>>8] |= (byte)(ICS_TABLE[icsOptSet.ordinal()] & 0xff);
		return 0;
	}
	/**
	 * 取消IC卡厂商错误及特殊要求参数设置
	 * @param icsOptUnSet：IC卡属性取消选项
	 * @return 操作结果
	 * 			- 0：成功
	 * 			- -1：失败
	 */
	public int icsOptUnSet(ICS icsOptUnSet) {
		
		if(null==icsOptUnSet)
			return -1;
		// The mask is inverted within 8 bits and AND-ed in, clearing only that bit. For mask 0x80,
		// the byte is AND-ed with 0x7F; clearing a bit that is already clear is a no-op.
		mIcs[ICS_TABLE[icsOptUnSet.ordinal()]>>8] &= (byte)(~(ICS_TABLE[icsOptUnSet.ordinal()] & 0xff)&0xff);
		return 0;
	}
	/**
	 * 获取IC卡厂商错误及特殊要求参数
	 * @param icsOptGet：IC卡属性选项
	 * @return 操作结果
	 * 			- 参数为null时抛出NullPointerException
	 * 			- false：未设置
	 * 			- ture：已设置
	 */
	public boolean icsOptGet(ICS icsOptGet) {
		
		if(null==icsOptGet)
			return (Boolean) null;
		// The byte is sign-extended when promoted to int, and AND-ing with the mask keeps only the
		// flag bit, so the > 0 test works for the top bit as well. For example, byte 0x80 is -128,
		// and -128 & 0x80 equals 0x80, which is greater than 0.
		return (ICS_TABLE[icsOptGet.ordinal()] & 0xff & mIcs[ICS_TABLE[icsOptGet.ordinal()]>>8])> 0 ? true: false;
	}
	
	/**
	 * 设置IC卡默认属性
	 */
	public void icsInit(){	
		// Explicitly sets or clears every one of the 40 ICS options, so calling it again later
		// restores all ICS defaults. The UnSet calls are no-ops on the fresh zero array in the
		// constructor, but they matter on a reused object.
		icsOptSet(ICS.AS_Support_PSE);
		icsOptSet(ICS.AS_Support_CardHolder_Confirm);
		icsOptSet(ICS.AS_Support_Prefferd_Order);
		icsOptSet(ICS.AS_Support_Partial_AID);	
		icsOptUnSet(ICS.AS_Support_Multi_Language);
		icsOptSet(ICS.AS_Support_Common_Charset);
		
		icsOptSet(ICS.DA_Support_IPKC_Revoc_Check);      			// 默认IPKC吊销校验
		icsOptSet(ICS.DA_Support_Default_DDOL);

		icsOptSet(ICS.DA_Support_CAPKLoad_Fail_Action);  			// CAPK加载失败默认继续交易
		icsOptSet(ICS.DA_Support_CAPK_Checksum);       				// CAPK CheckSum校验

		icsOptSet(ICS.CV_Support_Bypass_PIN);
		icsOptSet(ICS.CV_Support_PIN_Try_Counter);
		icsOptSet(ICS.CV_Support_Fail_CVM);
		icsOptSet(ICS.CV_Support_Amounts_before_CVM);			
		icsOptUnSet(ICS.CV_Support_Bypass_ALL_PIN);

		icsOptSet(ICS.TRM_Support_FloorLimit);       				// 终端检验FloorLimit
		icsOptSet(ICS.TRM_Support_RandomSelect);     				// 终端支持随机选择
		icsOptSet(ICS.TRM_Support_VelocityCheck);    				// 终端支持频率检测
		icsOptSet(ICS.TRM_Support_TransLog);
		icsOptSet(ICS.TRM_Support_ExceptionFile);
		icsOptUnSet(ICS.TRM_Support_AIPBased);          //终端流程基于AIP信息（VSDC/QPBOC），PBOC/PBOC CLSS 固定为0	
		icsOptUnSet(ICS.TRM_Use_EMV_LogPolicy);        //使用EMV日志，PBOC也是，PBOC日志格式导致VISA日志上传失败			

		icsOptSet(ICS.TAA_Support_TAC);							
		icsOptUnSet(ICS.TAA_Support_DAC_before_1GenAC);
		icsOptSet(ICS.TAA_Support_DAC_after_1GenAC);
		icsOptUnSet(ICS.TAA_Support_Skip_DAC_OnlineFail);
		icsOptSet(ICS.TAA_Support_DAC_OnlineFail);
		icsOptSet(ICS.TAA_Support_CDAFail_Detected);   		 	// 检测到CDA错误
		icsOptSet(ICS.TAA_Support_CDA_Always_in_ARQC);
		icsOptSet(ICS.TAA_Support_CDA_Alawys_in_2TC);

		icsOptUnSet(ICS.CP_Support_Force_Online);
		icsOptUnSet(ICS.CP_Support_Force_Accept);
		
		icsOptSet(ICS.CP_Support_Advices);
		icsOptSet(ICS.CP_Support_Issuer_VoiceRef);
		icsOptSet(ICS.CP_Support_Batch_Data_Capture);
		icsOptSet(ICS.CP_Support_Online_Data_capture);
		icsOptSet(ICS.CP_Support_Default_TDOL);
		
		
		icsOptUnSet(ICS.MISC_Support_Account_Select);    	// 不能选择账户
		icsOptSet(ICS.MISC_Support_ISDL_Greater_than_128); 	// ISDL 支持128以上
		icsOptSet(ICS.MISC_Support_Internal_Date_Mana);		// 支持终端内部日期管理	
		
	}

	/**
	 * 设置终端性能
	 * @param terminalCapSet 
	 * @return 操作结果:
	 * 			- 0：成功
	 * 			- -1：失败
	 */
	public int terminalCapSet(CAP terminalCapSet) {
		if(null==terminalCapSet)
			return -1;
		// Same index and mask scheme as icsOptSet, applied to mCap through CAP_TABLE.
		mCap[CAP_TABLE[terminalCapSet.ordinal()]>>8] |= (byte)(CAP_TABLE[terminalCapSet.ordinal()] & 0xff);
		return 0;
	}

	/**
	 * 取消终端性能设置
	 * @param terminalCapUnSet :取消的终端性能选项
	 * @return 操作结果：
	 * 			- 0：成功
	 * 			- -1：失败
	 */
	public int terminalCapUnSet(CAP terminalCapUnSet) {
		if(null==terminalCapUnSet)
			return -1;
		// Same clearing scheme as icsOptUnSet, applied to mCap.
		mCap[CAP_TABLE[terminalCapUnSet.ordinal()]>>8] &= (byte)(~(CAP_TABLE[terminalCapUnSet.ordinal()] & 0xff)&0xff);
		return 0;
	}
	/**
	 * 获取终端性能设置
	 * @param terminalCapGet：获取的终端性能选项
	 * @return 操作结果：
	 * 			- 参数为null时抛出NullPointerException
	 * 			- false：未设置
	 * 			- ture：已设置
	 */
	public boolean terminalCapGet(CAP terminalCapGet) {
		
		if(null==terminalCapGet)
			return (Boolean) null;
		// Same masked test as icsOptGet; a null argument likewise throws NullPointerException.
		return (CAP_TABLE[terminalCapGet.ordinal()] & 0xff & mCap[CAP_TABLE[terminalCapGet.ordinal()]>>8])> 0 ? true: false;
	}
	
	/**
	 * 设置终端默认性能
	 */
	public void terminalCapInit(){
		// Covers all 13 CAP options. Trace of the result: byte 0 gets 0x80|0x40|0x20 = 0xE0. Byte
		// 1 gets 0x80|0x40|0x10|0x08|0x01 = 0xD9, with Signature_Paper's 0x20 cleared. Byte 2 gets
		// 0x80|0x40|0x08 = 0xC8, with Card_Capture's 0x20 cleared.
		terminalCapSet(CAP.TC_Manual_Key_Entry);
		terminalCapSet(CAP.TC_Magnetic_Stripe);
		terminalCapSet(CAP.TC_IC_With_Contacts);
		terminalCapSet(CAP.TC_Plaintext_PIN);
		terminalCapSet(CAP.TC_Enciphered_PIN_Online);
		terminalCapUnSet(CAP.TC_Signature_Paper);
		terminalCapSet(CAP.TC_Enciphered_PIN_Offline);
		terminalCapSet(CAP.TC_No_CVM_Required);				
		terminalCapSet(CAP.TC_Cardholder_Cert);		
		terminalCapSet(CAP.TC_SDA);
		terminalCapSet(CAP.TC_DDA);
		terminalCapUnSet(CAP.TC_Card_Capture);
		terminalCapSet(CAP.TC_CDA);
	}
	
	/**
	 * 设置终端附加性能
	 * @param addTerminalCapSet
	 * @return 操作结果：
	 * 			- 0：成功
	 * 			- -1：失败
	 */
	public int addTerminalCapSet(ADD_CAP addTerminalCapSet) {
		if(null==addTerminalCapSet)
			return -1;
		// Same index and mask scheme as icsOptSet, applied to mAddCap through ADD_CAP_TABLE.
		mAddCap[ADD_CAP_TABLE[addTerminalCapSet.ordinal()]>>8] |= (byte)(ADD_CAP_TABLE[addTerminalCapSet.ordinal()] & 0xff);	
		return 0;
	}

	/**
	 * 取消终端附加性能设置
	 * @param addTerminalCapUnSet:取消的终端附加性能
	 * @return 操作结果
	 * 			- 0：成功
	 * 			- -1：失败
	 */
	public int addTerminalCapUnSet(ADD_CAP addTerminalCapUnSet) {
		if(null==addTerminalCapUnSet)
			return -1;
		// Same clearing scheme, applied to mAddCap.
		mAddCap[ADD_CAP_TABLE[addTerminalCapUnSet.ordinal()]>>8] &= (byte)(~(ADD_CAP_TABLE[addTerminalCapUnSet.ordinal()] & 0xff)&0xff);
		return 0;
	}

	/**
	 * 获取终端附加性能设置
	 * @param  addTerminalCapGet,将要获取的终端附加性能选项
	 * @return 操作结果
	 * 			- 参数为null时抛出NullPointerException
	 * 			- false：未设置
	 * 			- ture：已设置
	 */
	public boolean addTerminalCapGet(ADD_CAP addTerminalCapGet) {
		if(null==addTerminalCapGet)
			return (Boolean) null;
		// Same masked test; a null argument throws NullPointerException through the Boolean
		// unboxing.
		return (ADD_CAP_TABLE[addTerminalCapGet.ordinal()] & 0xff & mAddCap[ADD_CAP_TABLE[addTerminalCapGet.ordinal()]>>8])> 0 ? true: false;
	}
	
	/**
	 * 设置终端默认附加性能
	 */
	public void addTerminalCapInit(){
		// Sets or clears each of the 27 ADD_CAP options, so a later call resets every
		// additional-capability bit to these defaults.
		addTerminalCapSet(ADD_CAP.ATC_Cash);
		addTerminalCapSet(ADD_CAP.ATC_Goods);
		addTerminalCapSet(ADD_CAP.ATC_Services);
		addTerminalCapSet(ADD_CAP.ATC_Cashback);
		addTerminalCapSet(ADD_CAP.ATC_Inquiry);
		addTerminalCapSet(ADD_CAP.ATC_Transfer);
		addTerminalCapSet(ADD_CAP.ATC_Payment);
		addTerminalCapSet(ADD_CAP.ATC_Administrative);
		addTerminalCapSet(ADD_CAP.ATC_Cash_Deposit);
		addTerminalCapSet(ADD_CAP.ATC_Numeric_Keys);			
		addTerminalCapSet(ADD_CAP.ATC_Alphabetic_Special_Keys);
		addTerminalCapSet(ADD_CAP.ATC_Command_Keys);
		addTerminalCapSet(ADD_CAP.ATC_Function_Keys);
		addTerminalCapUnSet(ADD_CAP.ATC_Print_Attendant);			
		addTerminalCapUnSet(ADD_CAP.ATC_Print_Cardholder);
		addTerminalCapSet(ADD_CAP.ATC_Display_Attendant);		
		addTerminalCapUnSet(ADD_CAP.ATC_Display_Cardholder);		
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_10);			
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_9);	
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_8);	
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_7);	
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_6);	
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_5);	
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_4);	
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_3);	
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_2);			
		addTerminalCapSet(ADD_CAP.ATC_Code_Table_1);
	}

	
	/**
	 * 设置交易性能标识
	 * @param transPropSet
	 * @return 操作结果 
	 * 			- 0：成功
	 * 			- -1：失败
	 */
	public int transPropSet(TRANS_PROP transPropSet) {
		if(null==transPropSet)
			return -1;
		// Same index and mask scheme, applied to mTransProp through TRANS_PROP_TABLE.
		mTransProp[TRANS_PROP_TABLE[transPropSet.ordinal()]>>8] |= (byte)(TRANS_PROP_TABLE[transPropSet.ordinal()] & 0xff);
		return 0;
	}

	/**
	 * 取消交易性能标识
	 * @param transPropUnSet
	 * @return操作结果
	 * 			- 0：成功
	 * 			- -1：失败
	 */
	public int transPropUnSet(TRANS_PROP transPropUnSet) {
		if(null==transPropUnSet)
			return -1;
		// Same clearing scheme, applied to mTransProp.
		mTransProp[TRANS_PROP_TABLE[transPropUnSet.ordinal()]>>8] &= (byte)(~(TRANS_PROP_TABLE[transPropUnSet.ordinal()] & 0xff)&0xff);
		return 0;
	}

	/**
	 * 获取交易性能标识
	 * @param transPropGet
	 * @return 是否设置：
	 * 			- true：设置
	 * 			- false：未设置
	 */
	public boolean transPropGet(TRANS_PROP transPropGet) {
		if(null==transPropGet)
			return (Boolean)null;
		// Same masked test; a null argument throws NullPointerException.
		return ((TRANS_PROP_TABLE[transPropGet.ordinal()] & 0xff & mTransProp[TRANS_PROP_TABLE[transPropGet.ordinal()]>>8])> 0 ? true: false);
	}
	
	/**
	 * 设置终端支持的交易性能标识
	 */
	public void transPropInit(){
		// Touches 8 of the 10 options; EMV_PROP_ONLINEAC and EMV_PROP_CVM keep whatever bits they
		// already had. On a fresh object the result is byte 0 = 0x20|0x10|0x04|0x02 = 0x36 and
		// byte 3 = 0x80 from EMV_PROP_FDDA01.
		transPropUnSet(TRANS_PROP.EMV_PROP_MSD);
		transPropUnSet(TRANS_PROP.EMV_PROP_PBOCCLSS);
		transPropSet(TRANS_PROP.EMV_PROP_QPBOC);
		transPropSet(TRANS_PROP.EMV_PROP_PBOC);
		transPropUnSet(TRANS_PROP.EMV_PROP_OFFLINE_ONLY);
		transPropSet(TRANS_PROP.EMV_PROP_ONLINEPIN);
		transPropSet(TRANS_PROP.EMV_PROP_SIGNATURE);
		transPropSet(TRANS_PROP.EMV_PROP_FDDA01);
	}
	/*
	 * 枚举类型转换
	 */
	//状态
	private byte getStatusVal(Status status)
	{
		// Maps each status to one bit, the inverse of getStatusEnum. BCTC_ENB yields 0x01 and
		// VISA_ENB yields 0x04; only one bit is ever set.
		byte val = 0;
		switch(status)
		{
			case BCTC_ENB:
				val = 0;
				val |= 0x01;
				break;
			case PBOC2_ENB:
				val |= 0x02;
				break;
			case VISA_ENB:
				val |= 0x04;
				break;
			case MASTERCARD_ENB:
				val |= 0x08;
				break;
			case JCB_ENB:
				val |= 0x10;
				break;
			case AMEX_ENB:
				val |= 0x20;
				break;
		}
		return val;
	}
	
	//POS Entry Mode
	/**
	 * 设置POS 读卡模式
	 * @param posentry ：模式
	 * <pre>     
	 * 0x01   手工输入
	 * 0x02   磁条读卡
	 * 0x03   卡片序列号输入
	 * 0x04   Fallback 读卡
	 * 0x05   IC 卡读卡（接触式）
	 * 0x07   IC 卡读卡（非接式）
	 * 0x80   Fallback属性（POS配置为磁条读卡时使用）
	 * </pre>
	 */

	public void setPosEntry(int posentry){
		_pos_entry = posentry;
	}
	/**
	 * 获取POS 读卡模式
	 * @return读卡模式
	 */
	public int getPosEntry(){
		return _pos_entry;
	}
	
	/**
	 * 设置Fallback 属性（POS 配置为磁条读卡时使用）
	 * @param fallback_posentry Fallback 属性
	 * <pre>
	 * 0x80   不支持fallback属性
	 * 0x00     支持fallback属性
	 * </pre>
	 */
	public void setFallbackPosentry(int fallback_posentry){
		_fallback_posentry = fallback_posentry;
	}
	/**
	 * 获取Fallback 属性
	 * @return Fallback 属性
	 */
	public int getFallbackPosentry(){
		return _fallback_posentry;
	}
	
	/**
	 * 将EmvConfig写入字节数组
	 * @param buf
	 * @param pos
	 * @return 写入的字节数
	 */
	protected int outEmvConfig(byte[] buf, int pos) {
		
		// Writes the layout at buf[pos] and returns the count. It writes 80 fixed bytes plus the
		// DDOL, TDOL and merchant-name lengths, so it needs up to 80+128+128+20 = 356 bytes of
		// room from pos. With the default empty DDOL, TDOL and name it returns 80.
		int save = pos;
		buf[pos++] = getStatusVal(mStatus);//状态 
		
		buf[pos++] = getIndicatorVal(mEcIndicator);
		buf[pos++] = getIndicatorVal(mSmIndicator);
		// Fixed-width numeric fields are BCD-encoded by ArqConverts.dec2Bcd into the stated number
		// of bytes: 4 here, 2 for the currency and country codes, and 1 for the exponents.
		ArqConverts.dec2Bcd(mTransRefConv, buf, pos, 4);//历史交易金额
		pos += 4;
		buf[pos++] = mType;//交易类型 		
		ArqConverts.dec2Bcd(mTransCurrCode, buf, pos, 2);//交易货币代码 
		pos += 2;
		ArqConverts.dec2Bcd(mTransCurrExp, buf, pos, 1);//交易货币指数
		pos += 1;
		ArqConverts.dec2Bcd(mTransRefCurrCode, buf, pos, 2);//交易参考货币代码
		pos += 2;
		ArqConverts.dec2Bcd(mTransRefCurrExp, buf, pos, 1);//交易参考货币指数
		pos += 1;
		ArqConverts.dec2Bcd(mTermCountryCode, buf, pos, 2);//终端国家代码
		pos += 2;
		buf[pos++] = getIndicatorVal(mStatusCheck);//是否进行UnpredictNumber校验
		// Each object list is written as a one-byte length followed by that many bytes; a zero
		// length writes no data bytes.
		buf[pos++] = (byte) (mDefaultDdolLen & 0xff);                   // Default DDOL Len
		if (mDefaultDdolLen > 0)
		{
			System.arraycopy(mDefaultDdol,0,buf,pos,mDefaultDdolLen);
		}

		pos += mDefaultDdolLen;
		buf[pos++] = (byte) (mDefaultTdolLen & 0xff);                   // Default TDOL Len
		if (mDefaultTdolLen > 0)
		{
			System.arraycopy(mDefaultTdol,0,buf,pos,mDefaultTdolLen);
		}
		pos += mDefaultTdolLen;

		// The acquirer ID takes 6 BCD bytes.
		ArqConverts.dec2Bcd(mAcqId, buf, pos, 6);//收单行标识
		pos += 6;
		// The terminal ID, merchant ID and IFD serial number are copied at full width, zero
		// padding included, so inEmvConfig can read them at the same fixed offsets.
		System.arraycopy(mTerminalId,0,buf,pos,mTerminalId.length);
		pos += mTerminalId.length;//终端号
		ArqConverts.dec2Bcd(mMerCategoryCode, buf, pos, 2);//商户分类代码
		pos += 2;
		System.arraycopy(mMerchantId,0,buf,pos,mMerchantId.length);
		pos += mMerchantId.length;//商户号
		// Unlike the ID fields, the name is written as a length byte followed by only that many
		// bytes.
		buf[pos++] = (byte) (mMerchantNameLen&0xff);                      // 商戶名称长度
		System.arraycopy(mMerchantName,0,buf,pos,mMerchantNameLen);
		pos += mMerchantNameLen;// 商戶名称
		System.arraycopy(mIfdSerialNum,0,buf,pos,mIfdSerialNum.length);
		pos += mIfdSerialNum.length;//接口设备号
		// The four flag arrays follow as raw bytes: 7, 3, 5 and 4 bytes in that order.
		System.arraycopy(mIcs,0,buf,pos,mIcs.length);
		pos += mIcs.length;//IC卡厂商错误及特殊要求信息
		System.arraycopy(mCap,0,buf,pos,mCap.length);
		pos += mCap.length;//终端性能 
		System.arraycopy(mAddCap,0,buf,pos,mAddCap.length);
		pos += mAddCap.length;//附加终端性能
		System.arraycopy(mTransProp,0,buf,pos,mTransProp.length);
		pos += mTransProp.length;//交易性能（卡机交互使用）
		// Both entry-mode values are truncated to their low byte.
		buf[pos++] = (byte)(getPosEntry()&0xff);
		buf[pos++] = (byte)(getFallbackPosentry()&0xff);
		
		return pos - save; 
       
	}
	
	//状态
	private Status getStatusEnum(int val)
	{
		// Any value other than the six single bits, such as 0x00 or 0x03, returns null.
		Status status = null;
		switch(val)
		{
			case 0x01:
				status = Status.BCTC_ENB;
				break;
			case 0x02:
				status = Status.PBOC2_ENB;
				break;
			case 0x04:
				status = Status.VISA_ENB;
				break;
			case 0x08:
				status = Status.MASTERCARD_ENB;
				break;
			case 0x10:
				status = Status.JCB_ENB;
				break;
			case 0x20:
				status = Status.AMEX_ENB;
				break;
		}
		return status;
	}
	
	/**
	 * 根据字节数组设置EmvConfig
	 * @param buf
	 * @param pos
	 * @return 解析的字节数
	 */
	protected int inEmvConfig(byte[] buf, int pos) {
		// Mirrors outEmvConfig field for field, so the two must change together. For a buffer that
		// outEmvConfig wrote, it consumes and returns the same count.
		int save = pos;
		if(D)Log.i(TAG,"inEmvConfig  pos = "+pos);
		// The byte is promoted to int before matching, and the six valid status values are all
		// positive.
		mStatus = getStatusEnum(buf[pos++]);
		
		// Indicator bytes become true only when the signed byte is greater than zero; see
		// getIndicatorBoolean.
		mEcIndicator = getIndicatorBoolean(buf[pos++]);
		mSmIndicator = getIndicatorBoolean(buf[pos++]);
		mTransRefConv = ArqConverts.bcd2Dec(buf, pos, 4);
		pos += 4;
		mType = buf[pos++];
		mTransCurrCode = (int)ArqConverts.bcd2Dec(buf, pos, 2);
		pos += 2;
		mTransCurrExp = (int)ArqConverts.bcd2Dec(buf, pos, 1);
		pos += 1;
		mTransRefCurrCode = (int)ArqConverts.bcd2Dec(buf, pos, 2);
		pos += 2;
		mTransRefCurrExp = (int)ArqConverts.bcd2Dec(buf, pos, 1);
		pos += 1;
		mTermCountryCode = (int)ArqConverts.bcd2Dec(buf, pos, 2);
		pos += 2;

		mStatusCheck = getIndicatorBoolean(buf[pos++]);

		// Masking with 0xff makes a length byte of 0x80 to 0xFF read as 128 to 255 rather than as
		// a negative number.
		mDefaultDdolLen = buf[pos++] & 0xff;
		if(D)Log.i(TAG,"inEmvConfig  mDefaultDdolLen = "+mDefaultDdolLen);
		if (mDefaultDdolLen > 0)
		{
			// Overwrites only the first mDefaultDdolLen bytes; older bytes beyond that stay in the
			// array but are hidden by the length.
			System.arraycopy(buf, pos,mDefaultDdol,0, mDefaultDdolLen);
		}
		pos+=mDefaultDdolLen;

		// The TDOL follows directly after the DDOL data, so its offset depends on the DDOL length
		// just read.
		mDefaultTdolLen = buf[pos++] & 0xff;
		if(D)Log.i(TAG,"inEmvConfig  mDefaultTdolLen = "+mDefaultTdolLen);
		if (mDefaultTdolLen > 0) 
		{
			System.arraycopy(buf, pos,mDefaultTdol,0, mDefaultTdolLen);
		}
		pos+=mDefaultTdolLen;

		mAcqId = ArqConverts.bcd2Dec(buf, pos, 6);
		pos += 6;
		// Fixed-width copies replace the whole array, padding included.
		System.arraycopy(buf, pos, mTerminalId,0, mTerminalId.length);
		pos += mTerminalId.length;    //终端号
		mMerCategoryCode = (int)ArqConverts.bcd2Dec(buf, pos, 2);
		pos += 2;	// 商户分类代码
		System.arraycopy(buf, pos, mMerchantId,0, mMerchantId.length);
		pos += mMerchantId.length;	// 商户号
		// The name length is masked the same way as the DOL lengths, and only that many name bytes
		// are consumed.
		mMerchantNameLen = buf[pos++] &0xff;
		if(D)Log.i(TAG,"inEmvConfig  mMerchantNameLen = "+mMerchantNameLen);
		System.arraycopy(buf, pos, mMerchantName,0,mMerchantNameLen);
		pos += mMerchantNameLen;  // 商戶名称
		System.arraycopy(buf, pos, mIfdSerialNum,0, mIfdSerialNum.length);
		pos += mIfdSerialNum.length;	// 接口设备号
		// The flag arrays are loaded raw, so bits not listed in any table, or not touched by the
		// init methods, are kept exactly as received.
		System.arraycopy(buf, pos, mIcs,0, mIcs.length);
		pos += mIcs.length;	 //IC卡厂商错误及特殊要求信息
		System.arraycopy(buf, pos, mCap,0, mCap.length);
		pos += mCap.length;		 //终端性能
		System.arraycopy(buf, pos, mAddCap,0, mAddCap.length);
		pos += mAddCap.length;		// 附加终端性能
		System.arraycopy(buf, pos, mTransProp,0, mTransProp.length);
		pos += mTransProp.length;	// 交易性能（卡机交互使用）
		// Masking with 0xff gives entry-mode values from 0 to 255.
		setPosEntry(buf[pos++]&0xff);
		setFallbackPosentry(buf[pos++]&0xff); 
		return pos - save;
	}

	//大于0为true
	private boolean getIndicatorBoolean(int val)
	{
		boolean ind = false;
		// When the argument comes from a byte, values 0x80 to 0xFF are negative after promotion
		// and yield false. For example, 0x01 gives true and 0xFF (-1) gives false. getIndicatorVal
		// only ever writes 0 or 1.
		if(val > 0)
		{
			ind = true;
		}	
		return ind;
	}

	//true=1
	private byte getIndicatorVal(boolean val)
	{
		// Encodes true as 1 and false as 0, the only two values outEmvConfig writes for
		// indicators.
		byte ind = 0;
		if(val)
		{
			ind = 1;
		}
		return ind;
	}
	/*
	 * 枚举类型定义
	 */
	/**
	 * EMV状态
	 */
	public enum Status implements Serializable{
		/**
		 * Serialized through the explicit bit mapping in getStatusVal rather than by ordinal, so
		 * reordering these constants does not change the written byte.
		 */
		BCTC_ENB,			// 银联EMV内核
		PBOC2_ENB,			// PBOC EMV内核
		VISA_ENB,				// VISA EMV内核
		MASTERCARD_ENB,		// MASTERCARD EMV内核
		JCB_ENB,				// JCB EMV内核
		AMEX_ENB 				// AMEX EMV内核	
	}
	/**
	 * IC卡属性集
	 */
	public enum ICS implements Serializable{
		/**
		 * Each constant's ordinal indexes ICS_TABLE. Reordering or inserting constants changes
		 * which bit each one controls, and a new constant needs a table entry at the same
		 * position.
		 */
		AS_Support_PSE,										//0
		AS_Support_CardHolder_Confirm,						//1
		AS_Support_Prefferd_Order,							//2
		AS_Support_Partial_AID,								//3
		AS_Support_Multi_Language,							//4
		AS_Support_Common_Charset,							//5

		DA_Support_IPKC_Revoc_Check,						//6
		DA_Support_Default_DDOL,							//7
		DA_Support_CAPKLoad_Fail_Action,					//8
		DA_Support_CAPK_Checksum,							//9

		CV_Support_Bypass_PIN,								//10
		CV_Support_PIN_Try_Counter,							//11
		CV_Support_Fail_CVM,								//12
		CV_Support_Amounts_before_CVM,						//13
		CV_Support_Bypass_ALL_PIN,							//14

		TRM_Support_FloorLimit,								//15
		TRM_Support_RandomSelect,							//16
		TRM_Support_VelocityCheck,							//17	
		TRM_Support_TransLog,								//18	
		TRM_Support_ExceptionFile,							//19
		TRM_Support_AIPBased,								//20      终端流程基于AIP信息（VSDC/QPBOC），PBOC/PBOC CLSS 固定为0
		TRM_Use_EMV_LogPolicy,								//21

		TAA_Support_TAC,									//22
		TAA_Support_DAC_before_1GenAC,						//23
		TAA_Support_DAC_after_1GenAC, 						//24
		TAA_Support_Skip_DAC_OnlineFail,					//25
		TAA_Support_DAC_OnlineFail,							//26
		TAA_Support_CDAFail_Detected,						//27
		TAA_Support_CDA_Always_in_ARQC,						//28
		TAA_Support_CDA_Alawys_in_2TC,						//29

		CP_Support_Force_Online,							//30
		CP_Support_Force_Accept,							//31
		CP_Support_Advices,									//32   
		CP_Support_Issuer_VoiceRef,							//33
		CP_Support_Batch_Data_Capture,						//34
		CP_Support_Online_Data_capture,						//35
		CP_Support_Default_TDOL,							//36

		MISC_Support_Account_Select,						//37
		MISC_Support_ISDL_Greater_than_128,  				//38
		MISC_Support_Internal_Date_Mana,     				//39
	}
	/**
	 * 终端性能
	 */
	public enum CAP implements Serializable{
		/**
		 * Ordinal indexes CAP_TABLE, so constant order and table order must match.
		 */
		TC_Manual_Key_Entry,            					//0:
		TC_Magnetic_Stripe,             					//1:
		TC_IC_With_Contacts,            					//2:
		TC_Plaintext_PIN,               					//3:
		TC_Enciphered_PIN_Online,       					//4:
		TC_Signature_Paper,             					//5:
		TC_Enciphered_PIN_Offline,      					//6:
		TC_No_CVM_Required,             					//7:
		TC_Cardholder_Cert,             					//8:
		TC_SDA, 											//9:
		TC_DDA,                         					//10:
		TC_Card_Capture,                					//11:
		TC_CDA                          					//12:
	}
	/**
	 * 附加终端性能
	 */
	public enum ADD_CAP implements Serializable{
		/**
		 * Ordinal indexes ADD_CAP_TABLE, so constant order and table order must match.
		 */
		ATC_Cash,                           				// 0
		ATC_Goods,                       					// 1
		ATC_Services,                  						// 2  
		ATC_Cashback,                 						// 3
		ATC_Inquiry,                 						// 4
		ATC_Transfer,                   					// 5
		ATC_Payment,                    					// 6
		ATC_Administrative,                					// 7:RFU             
		ATC_Cash_Deposit,					                // 8:
		ATC_Numeric_Keys,                					// 9:
		ATC_Alphabetic_Special_Keys,      					// 10:
		ATC_Command_Keys,                   				// 11:
		ATC_Function_Keys,                  				// 12:
		ATC_Print_Attendant,                				// 13:RFU
		ATC_Print_Cardholder,                				// 14:RFU
		ATC_Display_Attendant,              				// 15:
		ATC_Display_Cardholder,             				// 16:RFU
		ATC_Code_Table_10,                  				// 17:RFU
		ATC_Code_Table_9,                   				// 18:RFU
		ATC_Code_Table_8,                  					// 19:RFU
		ATC_Code_Table_7,                  					// 20:RFU
		ATC_Code_Table_6,                 					// 21:RFU
		ATC_Code_Table_5,                 					// 22:RFU
		ATC_Code_Table_4,                 					// 23:RFU
		ATC_Code_Table_3,                 					// 24:RFU
		ATC_Code_Table_2,                 					// 25:RFU
		ATC_Code_Table_1                	                // 26:RFU
	}
	/**
	 * 交易性能标志　
	 */
	public enum TRANS_PROP implements Serializable{
		/**
		 * Ordinal indexes TRANS_PROP_TABLE. EMV_PROP_ONLINEAC and EMV_PROP_CVM are the two
		 * constants transPropInit does not touch.
		 */
		EMV_PROP_MSD,                                  		// 0:只支持MSD模式
		EMV_PROP_PBOCCLSS,                               	// 1:不支持brush提示
		EMV_PROP_QPBOC,                                 	// 2:支持QPBOC流程
		EMV_PROP_PBOC,                                   	// 3:支持PBOC流程
		EMV_PROP_OFFLINE_ONLY,                        		// 4:只支持脱机流程
		EMV_PROP_ONLINEPIN,                              	// 5:支持联机PIN处理
		EMV_PROP_SIGNATURE,                              	// 6:支持签名模式
		EMV_PROP_ONLINEAC,                               	// 7:RFU
		EMV_PROP_CVM,                                      	// 8:RFU
		EMV_PROP_FDDA01  									// 1：支持fDDA 1.0  0：不支持fDDA 1.0
	}

}
