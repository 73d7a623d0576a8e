/*
 * Holds the data of one payment transaction: mostly strings, plus coordinates, a card-reader
 * model, four channel objects created on first use and a parameter list. Most setters store the
 * value as given, but several transform it: setIMEI fixes the length at 32, setOrderDesc and
 * setOrderRemark URL-encode, and setPwd and setNewPwd keep only an RSA-encrypted, timestamped form
 * of the password. The card password is instead kept raw and encrypted each time getCardPwd is
 * called, using cardId. setPwd and setNewPwd read the phone number, so setPhoneNum must come
 * before them. setDoAction empties the list given to setParam, so parameters are set after the
 * action.
 */
package cn.com.selledex.data;

import android.support.annotation.Keep;

import cn.com.selledex.base.Constants;
import cn.com.selledex.encrypt.RSAHelper;
import cn.com.selledex.utils.LogUtil;
import cn.com.selledex.utils.NetCarRentalEx;
import cn.com.selledex.utils.NetCommonServiceEx;
import cn.com.selledex.utils.NetRateEx;
import cn.com.selledex.utils.NetShoppingEx;

import com.vallanor.impay.zaldalia.p27.P27Activity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 交易数据结构
 * <p>
 * 支付宝类交易：需要setParam
 */
@Keep
public class PayInfo implements Serializable {

    /**
     * Fixed at 1; changing it makes Java serialization reject instances written with the old
     * value.
     */
    private static final long serialVersionUID = 1;

    // 交易类型
    private String mszDoAction = "";
    // IP地址
    private String ipAddress = "";
    // 系统类型
    private String mszSysType = "";
    // 手机串号（严格保持32位，不足补0）
    private String mszIMEI = "";
    // 手机号
    private String mszPhoneNum = "";
    // 交易密码
    private String mszPwd = "";
    // 修改的新密码
    private String mszNewPwd = "";
    // 交易金额
    private String mszAmount = "";
    // 验证码
    private String mszValidateCode = "";
    // 交易日期
    private String mszTransDate = "";
    // 交易时间
    private String mszTransTime = "";
    // 交易流水号
    private String mszTransLogNo = "";
    // 银行卡类型
    private String mszCardType = "";
    // 银行卡索引
    private String mszCardIdx = "";
    // 卡号（绑卡传入）
    private String cardNum = "";
    // 信用卡ID
    private String cardId = "";
    // 信用卡密码
    private String cardPwd = "";
    // 合作商唯一凭证
    private String partnerId = "";
    // 商户ID
    private String merchantId = "";
    // 商品ID
    private String productId = "";
    // 产品描述
    private String orderDesc = "";
    // 产品备注
    private String orderRemark = "";
    // 支付币种
    private String payTool = "";
    // 订单ID（易宝为流水号）
    private String orderId = "";
    // 交易产品
    private String mszProductType = "";
    // 结算金额
    private String realAmt = "";
    // 订单总金额
    private String orderAmt;
    // 商品名称
    private String merchantName = "";
    // 易宝用户ID
    private String mszComment = "";
    // 刷卡器机型
    private P27Activity.BLUE_DEV_TYPES posType;

    // 网购通道
    private NetShoppingEx shoppingEx = null;
    // 租车通道
    private NetCarRentalEx carRentalEx = null;
    // 话费通道
    private NetCommonServiceEx commonServiceEx = null;
    // 黔农通道
    private NetRateEx rateEx = null;

    // 缴费验卡编号
    private String termId = "";
    // 缴费系统编号
    private String systemId = "";
    // 交易类型
    private String tranType = "";
    // 交易日期
    private String tranDate = "";
    // 交易时间
    private String tranTime = "";
    // 卡号
    private String cardNumId = "";
    // 游戏编号
    private String subClassId = "";
    // 结算类型
    private String settlementType;
    // 易宝提供，网购和公共结算
    private String appKey;
    // 应用包名，网购和公共结算
    private String bundleId;

    // 电子商务 新中付 接口需用的参数 开始
    private double longitude;
    /**
     * Like longitude, a primitive that reads 0.0 when never set, so an unset location cannot be
     * told apart from a real 0.0 coordinate.
     */
    private double latitude;
    // 详细地址
    private String detailAddress;
    // 地址分割内容
    private String spiltAddress;
    // 自动入账还是T0
    private String blesstype;
    // 商户订单id
    private String customOrderId;
    // JXSH标志
    private String jxshFlag;
    // 电子商务 新中付 接口需用的参数 结束

    // 支付宝类交易的参数args
    private ArrayList<HashMap<String, Object>> params = null;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String type;//查询三码流水号的类型，0：接口调不通时查询（需要产品ID） 5：直接查询三码流水号请求

    public String getJxshFlag() {
        return jxshFlag;
    }

    public void setJxshFlag(String jxshFlag) {
        this.jxshFlag = jxshFlag;
    }

    public String getCustomOrderId() {
        return customOrderId;
    }

    public void setCustomOrderId(String customOrderId) {
        this.customOrderId = customOrderId;
    }

    public P27Activity.BLUE_DEV_TYPES getPosType() {
        return posType;
    }

    public void setPosType(P27Activity.BLUE_DEV_TYPES posType) {
        this.posType = posType;
    }

    public String getSpiltAddress() {
        return spiltAddress;
    }

    public void setSpiltAddress(String spiltAddress) {
        this.spiltAddress = spiltAddress;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * settlementType, appKey, bundleId, the address fields, blesstype, customOrderId, jxshFlag and
     * type have no initializer, so their getters return null until set, while most other strings
     * here start empty.
     */
    public String getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(String settlementType) {
        this.settlementType = settlementType;
    }

    public String getBlesstype() {
        return blesstype;
    }

    public void setBlesstype(String blesstype) {
        this.blesstype = blesstype;
    }

    /**
     * 清除内存中交易数据
     */
    public void clear() {

        // Resets only the fields listed here to empty. ipAddress, cardNum, cardId, cardPwd,
        // partner, merchant and order ids, realAmt, orderAmt, payTool, the channel objects, params
        // and the location fields keep their values, so a reused instance carries them into the
        // next transaction.
        mszDoAction = "";
        mszSysType = "";
        mszIMEI = "";
        mszPhoneNum = "";
        mszPwd = "";
        mszNewPwd = "";
        mszProductType = "";
        productId = "";
        orderDesc = "";
        orderRemark = "";
        merchantName = "";
        mszAmount = "";
        mszValidateCode = "";
        mszTransDate = "";
        mszTransTime = "";
        mszTransLogNo = "";
        mszComment = "";
        mszCardType = "";
        mszCardIdx = "";
    }

    /**
     * 获取交易类型
     *
     * @return 交易类型
     */
    public String getDoAction() {
        return mszDoAction;
    }

    /**
     * 设置交易类型
     *
     * @param action 交易类型
     */
    public void setDoAction(String action) {
        // Empties the list passed to setParam in place rather than dropping it, so any caller
        // still holding that list sees it cleared; parameters for the new action must be set after
        // this call.
        if (params != null) {
            params.clear();
        }
        mszDoAction = action;
    }

    /**
     * 获取客户端类型
     *
     * @return 客户端类型
     */
    public String getClientType() {
        // Returns a global constant, not per-instance state, so every PayInfo reports the same
        // client type.
        return Constants.CLIENTTYPE;
    }

    /**
     * 获取客户端版本号
     *
     * @return 版本号
     */
    public String getClientVersion() {
        // Also a global constant shared by all instances.
        return Constants.CLIENTVERSION;
    }

    /**
     * 获取设备唯一标识
     *
     * @return 标识符
     */
    public String getIMEI() {
        return mszIMEI;
    }

    /**
     * 设置IMEI
     *
     * @param imei IMEI
     */
    public void setIMEI(String imei) {
        // A null IMEI is treated as empty, so it ends up as 32 zeros. Shorter values are
        // right-padded with '0' and longer ones cut to their first 32 characters: "A1B2C3" (6
        // characters) gets 26 zeros appended, and a 40-character value loses its last 8.
        mszIMEI = imei;
        if (mszIMEI == null) {
            mszIMEI = "";
        }

        if (mszIMEI.length() > 32) {
            mszIMEI = mszIMEI.substring(0, 32);
        } else if (mszIMEI.length() < 32) {
            while (mszIMEI.length() < 32) {
                mszIMEI += "0";
            }
        }
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * 获取手机号
     *
     * @return 手机号
     */
    public String getPhoneNum() {
        return mszPhoneNum;
    }

    /**
     * 设置手机号
     *
     * @param mobNo 手机号
     */
    public void setPhoneNum(String mobNo) {
        mszPhoneNum = mobNo;
    }

    /**
     * 获取交易密码
     *
     * @return 交易密码
     */
    public String getPwd() {
        return mszPwd;
    }

    /**
     * 设置交易密码
     * 组成串：
     * 补0后的密码长度 + 密码原值 + 14位的当前日期时间 + 手机号码
     *
     * @param pwd 密码原值
     */
    public void setPwd(String pwd) {

        RSAHelper td = new RSAHelper();
        // Builds a length prefix: an odd count of digits gets nine zeros, an even count eight, so
        // a one- or two-digit length always yields 10 characters. For a 6-character password "6"
        // becomes "0000000006"; for 12 characters "12" becomes "0000000012"; a length of 100 gives
        // 12 characters. A null pwd fails here with a NullPointerException.
        String tmp = Integer.toString(pwd.length());
        if (tmp.length() % 2 == 1) {
            tmp = "000000000" + Integer.toString(pwd.length());
        } else {
            tmp = "00000000" + Integer.toString(pwd.length());
        }
        tmp += pwd;

        String date = "";
        // The 14-digit yyyyMMddHHmmss timestamp uses the device clock and time zone at the moment
        // of the call, so the plaintext changes from one second to the next even for the same
        // password.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date();
        date = formatter.format(curDate);

        tmp += date;
        // Uses whatever phone number is set now; if setPhoneNum has not been called yet this
        // appends an empty string and the phone part is absent from the encrypted block.
        tmp += mszPhoneNum;

        // Only the ciphertext is kept, so getPwd never returns the plain password; mode 1 is
        // passed to the helper, whereas getCardPwd passes 2.
        mszPwd = td.EncryptByRSAPublicKey(tmp, 1);
        LogUtil.printInfo(mszPwd);
    }

    /**
     * 获取修改后的新密码
     *
     * @return 新密码
     */
    public String getNewPwd() {
        return mszNewPwd;
    }

    /**
     * 设置修改后的新密码
     * 组成串：
     * 补0后的密码长度 + 密码原值 + 14位的当前日期时间 + 手机号码
     *
     * @param newPwd 新密码
     */
    public void setNewPwd(String newPwd) {

        RSAHelper td = new RSAHelper();
        // Same layout as setPwd: length prefix, the new password, a 14-digit timestamp and the
        // current phone number, so setPhoneNum must also precede this call.
        String tmp = Integer.toString(newPwd.length());
        if (tmp.length() % 2 == 1) {
            tmp = "000000000" + Integer.toString(newPwd.length());
        } else {
            tmp = "00000000" + Integer.toString(newPwd.length());
        }
        tmp += newPwd;
        String date = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date();
        date = formatter.format(curDate);
        tmp += date;
        tmp += mszPhoneNum;

        // Encrypted with the same mode as setPwd, and likewise only the result is stored.
        mszNewPwd = td.EncryptByRSAPublicKey(tmp, 1);

        LogUtil.printInfo(mszNewPwd);
    }

    /**
     * 获取系统类型
     *
     * @return 系统类型
     */
    public String getSysType() {
        return mszSysType;
    }

    /**
     * 设置系统类型
     *
     * @param systemType 系统类型
     */
    public void setSysType(String systemType) {
        mszSysType = systemType;
    }

    /**
     * 获取产品类型
     *
     * @return 产品类型
     */
    public String getProductType() {
        return mszProductType;
    }

    /**
     * 设置产品类型
     *
     * @param productType 产品类型
     */
    public void setProductType(String productType) {
        mszProductType = productType;
    }

    /**
     * 获取产品ID
     *
     * @return 产品ID
     */
    public String getProductId() {
        return productId;
    }

    /**
     * 设置产品ID
     *
     * @param proId 产品ID
     */
    public void setProductId(String proId) {
        productId = proId;
    }

    /**
     * 获取产品描述
     *
     * @return 产品描述
     */
    public String getOrderDesc() {
        return orderDesc;
    }

    /**
     * 设置产品描述
     *
     * @param desc 产品描述
     */
    public void setOrderDesc(String desc) {
        try {
            // Stored URL-encoded as UTF-8, so getOrderDesc returns the encoded text, with a space
            // as '+' and non-ASCII characters as %XX sequences. The catch is not reached in
            // practice because UTF-8 is always supported; if it were, orderDesc would keep its
            // previous value.
            orderDesc = URLEncoder.encode(desc, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取产品备注
     *
     * @return 产品备注
     */
    public String getOrderRemark() {
        return orderRemark;
    }

    /**
     * 设置产品备注
     *
     * @param remark 产品备注
     */
    public void setOrderRemark(String remark) {
        try {
            // Same encoding as setOrderDesc; getOrderRemark returns the encoded form.
            orderRemark = URLEncoder.encode(remark, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取交易金额
     *
     * @return 交易金额
     */
    public String getTransactAmount() {
        return mszAmount;
    }

    /**
     * 设置交易金额
     *
     * @param amount 交易金额
     */
    public void setTransactAmount(String amount) {
        mszAmount = amount;
    }

    /**
     * 获取验证码
     *
     * @return 验证码
     */
    public String getValidateCode() {
        return mszValidateCode;
    }

    /**
     * 设置验证码
     *
     * @param validateCode 验证码
     */
    public void setValidateCode(String validateCode) {
        mszValidateCode = validateCode;
    }

    /**
     * 获取交易日期
     *
     * @return 交易日期
     */
    public String getTransDate() {
        return mszTransDate;
    }

    /**
     * 设置交易日期
     *
     * @param date 交易日期
     */
    public void setTransDate(String date) {
        mszTransDate = date;
    }

    /**
     * 获取交易时间
     *
     * @return 交易时间
     */
    public String getTransTime() {
        return mszTransTime;
    }

    /**
     * 设置交易时间
     *
     * @param time 交易时间
     */
    public void setTransTime(String time) {
        mszTransTime = time;
    }

    /**
     * 获取交易流水号
     *
     * @return 交易流水号
     */
    public String getTransLogNo() {
        return mszTransLogNo;
    }

    /**
     * 设置交易流水号
     *
     * @param logNo 交易流水号
     */
    public void setTransLogNo(String logNo) {
        mszTransLogNo = logNo;
    }

    /**
     * 获取银行卡索引
     *
     * @return 银行卡索引
     */
    public String getCardIdx() {
        return mszCardIdx;
    }

    /**
     * 设置银行卡索引
     *
     * @param cardIdx 银行卡索引
     */
    public void setCardIdx(String cardIdx) {
        mszCardIdx = cardIdx;
    }

    /**
     * 获取银行卡类型
     *
     * @return 银行卡类型
     */
    public String getCardType() {
        return mszCardType;
    }

    /**
     * 设置银行卡类型
     *
     * @param cardType 银行卡类型
     */
    public void setCardType(String cardType) {
        mszCardType = cardType;
    }

    /**
     * 获取订单ID（易宝为流水号）
     *
     * @return 订单ID
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * 设置订单ID
     *
     * @param orderId 订单ID
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 获取信用卡ID
     *
     * @return 信用卡ID
     */
    public String getCardId() {
        return cardId;
    }

    /**
     * 设置信用卡ID
     *
     * @param cardId 信用卡ID
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * 获取订单支付金额
     *
     * @return 订单支付金额
     */
    public String getOrderAmt() {
        // orderAmt has no initializer, so this returns null rather than an empty string until set,
        // unlike mszAmount and realAmt.
        return orderAmt;
    }

    /**
     * 设置订单支付金额
     *
     * @param orderAmt 订单支付金额
     */
    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    /**
     * 获取信用卡密码
     *
     * @return 信用卡密码
     */
    public String getCardPwd() {
        // Builds the plaintext afresh on every call: eight 'F' characters, then the last 16
        // characters of cardId left-padded with '0', then the raw card password, then a 14-digit
        // timestamp, so the part before the password is always 24 characters. setCardId and
        // setCardPwd must both be called first; with the default empty cardId the card part is 16
        // zeros.
        String tmp;
        RSAHelper td = new RSAHelper();

        //生成8个F组成的字符串
        tmp = "FFFFFFFF";

        // Longer ids keep only their last 16 characters: a 19-character id drops its first 3.
        if (cardId.length() >= 16) {
            tmp += cardId.substring(cardId.length() - 16, cardId.length());
            LogUtil.printError(String.valueOf(tmp.length()));
        } else {
            // Pads on the left: a 12-character id "123456789012" gets 4 zeros, giving
            // "0000123456789012".
            for (int i = 0; i < 16 - cardId.length(); i++) {
                tmp += "0";
            }

            tmp += cardId;
            LogUtil.printError(String.valueOf(tmp.length()));
        }


        tmp += cardPwd;
        String date = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date();
        date = formatter.format(curDate);
        tmp += date;

        // Mode 2 here versus 1 in setPwd. The result is not stored, and because the timestamp
        // changes each second, repeated calls encrypt different plaintexts.
        String result = td.EncryptByRSAPublicKey(tmp, 2);
        LogUtil.printInfo(result);
        return result;
    }

    /**
     * 设置信用卡密码
     * (使用公钥加密)
     * 8个F+卡号后16位（不足16位前补0）+密码+当前日期时间
     *
     * @param cardPwd 信用卡密码
     */
    public void setCardPwd(String cardPwd) {
        // Stores the raw value; encryption happens only when getCardPwd is called, which is also
        // when the timestamp is taken.
        this.cardPwd = cardPwd;
    }

    /**
     * 获取支付机构商户ID（合作商请求ID）
     *
     * @return 支付机构商户ID
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * 设置支付机构商户ID（合作商请求ID）
     *
     * @param merchantId 支付机构商户ID
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * 获取访问支付链接传入币种
     *
     * @return 币种
     */
    public String getPayTool() {
        return payTool;
    }

    /**
     * 设置币种
     *
     * @param payTool 币种
     */
    public void setPayTool(String payTool) {
        this.payTool = payTool;
    }

    /**
     * 获取结算金额
     *
     * @return 结算金额
     */
    public String getRealAmt() {
        return realAmt;
    }

    /**
     * 设置结算金额
     *
     * @param realAmt 结算金额
     */
    public void setRealAmt(String realAmt) {
        this.realAmt = realAmt;
    }

    /**
     * 获取卡号
     *
     * @return 卡号
     */
    public String getCardNum() {
        return cardNum;
    }

    /**
     * 设置卡号（绑卡传入）
     *
     * @param cardNum 卡号
     */
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    /**
     * 获取商品名称
     *
     * @return 商品名称
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * 设置商品名称
     *
     * @param merchantName 商品名称
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * 获取合作商唯一凭证
     *
     * @return 合作商唯一凭证
     */
    public String getPartnerId() {
        return partnerId;
    }

    /**
     * 设置合作商唯一凭证
     *
     * @param partnerId 合作商唯一凭证
     */
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * 获取易宝用户ID
     *
     * @return 易宝用户ID
     */
    public String getComment() {
        return mszComment;
    }

    /**
     * 设置易宝用户ID
     *
     * @param comment 易宝用户ID
     */
    public void setComment(String comment) {
        mszComment = comment;
    }

    /**
     * 获取网购类通道
     *
     * @return 网购类通道
     */
    public NetShoppingEx getNetShoppingEx() {
        // Created on the first call and returned on every later call, so changes made to it
        // persist for the life of this PayInfo; clear() does not reset it.
        if (shoppingEx == null) {
            shoppingEx = new NetShoppingEx();
        }

        return shoppingEx;
    }

    /**
     * 获取租车类通道
     *
     * @return 租车类通道
     */
    public NetCarRentalEx getCarRentalEx() {
        // Same create-once-and-reuse behaviour as getNetShoppingEx.
        if (carRentalEx == null) {
            carRentalEx = new NetCarRentalEx();
        }

        return carRentalEx;
    }

    /**
     * 获取话费类通道
     *
     * @return 话费类通道
     */
    public NetCommonServiceEx getCommonServiceEx() {
        // Same create-once-and-reuse behaviour as getNetShoppingEx.
        if (commonServiceEx == null) {
            commonServiceEx = new NetCommonServiceEx();
        }

        return commonServiceEx;
    }

    /**
     * 获取黔农类通道
     *
     * @return 黔农类通道
     */
    public NetRateEx getRateEx() {
        // Same create-once-and-reuse behaviour as getNetShoppingEx.
        if (rateEx == null) {
            rateEx = new NetRateEx();
        }

        return rateEx;
    }

    /**
     * 设置支付宝类交易参数
     *
     * @param params 支付宝类交易参数
     */
    public void setParam(ArrayList<HashMap<String, Object>> params) {
        // Keeps the caller's list itself, not a copy; later changes by the caller, and the
        // in-place clear done by setDoAction, apply to that same list.
        this.params = params;
    }

    /**
     * 获取支付宝类交易参数
     *
     * @return 支付宝类交易参数
     */
    public ArrayList<HashMap<String, Object>> getParams() {
        // Returns null until setParam is called, and an empty list after setDoAction has cleared a
        // previously set one.
        return params;
    }

    /**
     * 获取缴费验卡编号
     *
     * @return 缴费验卡编号
     */
    public String getTermId() {
        return termId;
    }

    /**
     * 设置缴费验卡编号
     *
     * @param termId 缴费验卡编号
     */
    public void setTermId(String termId) {
        this.termId = termId;
    }

    /**
     * 获取缴费系统编号
     *
     * @return 缴费系统编号
     */
    public String getSystemId() {
        return systemId;
    }

    /**
     * 设置缴费系统ID
     *
     * @param systemId 缴费系统ID
     */
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * 获取交易类型
     *
     * @return 交易类型
     */
    public String getTranType() {
        return tranType;
    }

    /**
     * 设置交易类型
     *
     * @param tranType 交易类型
     */
    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    /**
     * 获取交易日期
     *
     * @return 交易日期
     */
    public String getTranDate() {
        return tranDate;
    }

    /**
     * 设置交易日期
     *
     * @param tranDate 交易日期
     */
    public void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    /**
     * 获取交易时间
     *
     * @return 交易时间
     */
    public String getTranTime() {
        return tranTime;
    }

    /**
     * 设置交易时间
     *
     * @param tranTime 交易时间
     */
    public void setTranTime(String tranTime) {
        this.tranTime = tranTime;
    }

    /**
     * 获取卡号
     *
     * @return 卡号
     */
    public String getCardNumId() {
        return cardNumId;
    }

    /**
     * 设置卡号
     *
     * @param cardNumId 卡号
     */
    public void setCardNumId(String cardNumId) {
        this.cardNumId = cardNumId;
    }

    /**
     * 获取游戏编号
     *
     * @return 游戏编号
     */
    public String getSubClassId() {
        return subClassId;
    }

    /**
     * 设置游戏编号
     *
     * @param subClassId 游戏编号
     */
    public void setSubClassId(String subClassId) {
        this.subClassId = subClassId;
    }

    /**
     * Static, so it reports the class-wide value 1 without needing an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
