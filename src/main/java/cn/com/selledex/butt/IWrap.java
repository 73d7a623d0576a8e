/*
 * Gathers in one interface the parameter keys, result codes and operations shared by the request
 * classes. The string keys name fields in request bundles, stored settings and server JSON, such
 * as mobileNo, bankId and cardNo. The four-digit codes are what the validators return instead of
 * "0000" when a field fails. The methods declare an entry point for each remote operation, most of
 * them taking a result Bundle and a Context, plus local lookups of provinces and cities. Interface
 * constants are implicitly public static final, so implementers and callers share one value.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import cn.com.selledex.data.City;
import cn.com.selledex.data.PayInfo;
import cn.com.selledex.data.Province;

import java.util.List;

/**
 * 项目封装接口类，定义项目所有包装方法
 */
@Keep
public interface IWrap {

    String APPKEY = "appKey";

    /** 真实姓名 */
    String REAL_NAME = "realName";
    /** 实名认证身份证别名 */
    String CERT_PID = "certPid";

    /** 出现授权错误 */
    String AUTHORIZATION_CODE = "0001";

    /** APP标识码 */
    String BUNDLE_ID = "bundleId";

    /** 请选择APP标识 错误码 */
    String BUNDLE_ID_CODE = "0002";

    /** 用户名不能为空 错误码 */
    String USER_NAME_NULL_CODE = "0021";

    /** 用户名不能含有特殊符号 错误码 */
    String USER_NAME_ILLEGAL_CODE = "0022";

    /** 实名认证身份证不能为空 错误码 */
    String CERT_PID_NULL_CODE = "0031";

    /** 实名认证身份证号长度或者格式不对 错误码 */
    String CERT_PID_LENGTH_ORINVALID_CODE = "0032";

    /** 验证参数时收集的用户输入信息无效 错误码 */
    String USER_INFO_INVALID_CODE = "0033";

    /** 用户已认证 错误码 */
    String USER_SAVED_CODE = "0034";

    /** 用户没有通过验证 错误码 */
    String USER_NO_SAVE_CODE = "0035";

    /** 手机号码 */
    String MOBILE_NO = "mobileNo";

    /** 手机号码不能为空 错误码 */
    String MOBILE_NULL_CODE = "0011";

    /** 手机号码位数不对 错误码 */
    String MOBILE_LENGTH_CODE = "0012";

    /** 手机格式不正确 错误码 */
    String MOBILE_INVALID_CODE = "0013";

    /** 用户手机号与鉴权手机号不符 错误码 */
    String MOBILE_CHECK_CODE = "0014";

    /** 上传的图片 */
    String PIC = "pic";

    /** 上传的图片为空 错误码 */
    String PIC_CODE = "0041";

    /** 图片长度不符合 错误码 */
    String PIC_IMG_CODE = "0042";

    /** 图片的防伪码不符合 错误码 */
    String PID_ANTIMG_CODE = "0043";

    /** 图片正在处理，请稍后 错误码 */
    String PIC_CHECKING_CODE = "0044";

    /** 图片验证失败 错误码 */
    String PIC_CHECK_FAIL_PASSED = "0045";

    /** 图片正在传输中 错误码 */
    String PIC_UPLOADING = "0046";

    /** 图片上传失败 错误码 */
    String PIC_UPLOADING_ERR = "0047";

    /** 创建订单输入参数 */
    String ORDER_AMOUNT = "orderAmt";
    /**
     * Keys for order-creation parameters, following the same bundle-key and request-field
     * convention as MOBILE_NO.
     */
    String TRANS_TYPE = "transType";
    String ORDER_REMARK = "orderRemark";
    String ORDER_ID = "orderId";
    String ORDER_DESC = "orderDesc";
    String PIDIMG = "pidImg";
    String PIDANTIMG = "pidAntiImg";
    String ORDER_TO_PHONE = "toUserPhone";

    /** 订单参数非空 */
    String ORDER_REMARK_NULL_CODE = "0063";
    /**
     * Order validation codes use the 0061–0068 range but are not listed in numeric order, so
     * compare by value before adding a new one.
     */
    String ORDER_DESC_CODE = "0061";
    String ORDER_REMARK_LENGTH_CODE = "0064";
    String ORDER_AMOUNT_NULL_CODE = "0065";
    String ORDER_AMOUNT_OVERRUN_CODE = "0066";
    String ORDER_AMOUNT_FLOOR_CODE = "0067";
    String ORDER_TRANS_TYPE_CODE = "0068";
    String ORDER_ID_CODE = "0062";

    /** 手机绑定银行卡 */
    String CARD_NUM = "cardNo";
    /**
     * bankId is read from the bundle and sent under the same name by both the branch query and the
     * card bind.
     */
    String BANK_ID = "bankId";

    /** 提现卡绑定时银行卡参入条件 */
    String BANK_PROVINCE = "bankProvinceId";
    /**
     * These keys are read from the bundle and sent unchanged under the same names, so renaming one
     * also changes the field name sent to the server.
     */
    String BANK_CITY_ID = "bankCityId";
    String BANK_BRANCH_ID = "bankBranchId";
    /**
     * cardIdx is required only when a card is unbound.
     */
    String CARD_IDX = "cardIdx";

    /** 银行ID不能为空 */
    String BANK_ID_CODE = "0051";
    /** 银行省份ID不能为空 */
    String BANK_PROVINCE_CODE = "0052";
    /** 银行城市ID不能为空 */
    String BANK_CITY_ID_CODE = "0053";
    /** 银行分行ID不能为空 */
    String BANK_BRANCH_ID_CODE = "0054";
    /** 银行卡卡号不能为空 */
    String CARD_NUM_CODE = "0055";
    /** 银行卡索引不能为空 */
    String CARD_IDX_CODE = "0056";
    String CARD_CARD_CODE = "0057";
    /** 银行卡卡号长度不对 */
    String CARD_NUM_INDEX_CODE = "0058";

    String JXSHFLAG = "jxshFlag";



    /**
     * 退出登录
     *
     * @param context 上下文
     */
    void loginOut(Context context);

    /**
     * 获取所有省份列表
     *
     * @return 返回省份集合
     */
    List<Province> getProvinceList(Context context);

    /**
     * 根据省份ID查询该省所有城市
     *
     * @param id 省份ID
     * @return 返回城市集合
     */
    List<City> getCityFromProvince(Context context, String id);

    /**
     * 订单支付
     *
     * @param bundle  请求参数
     * @param context 上下文
     */
    void requestRemoteOrderPayCard(Bundle bundle, Context context, PayInfo payInfo);

    /** 远程认证 */
    void requestRemoteAuthorization(Bundle resultBundle, Context mContext);

    /** 远程上传认证后台 */
    void requestRemoteUserSave(Bundle resultBundle, Context mContext);

    /** 远程提交 */
    void requestRemoteUserSignatureUpload(Bundle resultBundle, Context mContext);

    /** 保存身份证正反面图片到服务器 */
    void requestRemoteAuthImgUpload(Bundle resultBundle, Context mContext);

    /** 请求绑定银行列表 */
    void requestRemoteBindBankListQuery(Bundle resultBundle, Context mContext);

    /** 请求银行分行查询 */
    void requestRemoteBankBranchListQuery(Bundle resultBundle, Context mContext);

    /** 请求绑定提现银行卡 */
    void requestRemoteCashCardBind(Bundle resultBundle, Context mContext);

    /** 请求绑定的银行卡列表 */
    void requestRemoteBindedBankCardList(Bundle resultBundle, Context mContext);

    /** 创建订单 */
    void requestRemoteRequestOrder(Bundle resultBundle, Context mContext);

    /** POS终端出款 */
    void requestTerminalDeposit(Bundle resultBundle, Context mContext);

    /** POS终端创建订单 */
    void requestRemoteTermianalRequestOrder(Bundle resultBundle, Context mContext);

    /** 解绑提现卡 */
    void requestRemoteCashCardNoDelete(Bundle resultBundle, Context mContext);

    /** 用户信息查询 */
    void requestRemoteUserQuery(Bundle resultBundle, Context mContext);
}
