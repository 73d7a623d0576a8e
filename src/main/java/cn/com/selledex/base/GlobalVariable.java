/*
 * Shared constants for the SDK: Bundle and SharedPreferences keys, server request names, result
 * codes and device mode codes, plus the gateway base URLs. The URLs are read once, when the class
 * initializes, through setting, which falls back to the built-in default when the properties
 * resource or key is absent; the request classes choose between them with DEBUG.
 */
package cn.com.selledex.base;

import android.os.Environment;

import java.io.InputStream;
import java.util.Properties;

/**
 * class Name: GlobalVariable
 * Description: 全局变量类
 */
public class GlobalVariable {

    /**
     * Computed at class initialization from the external storage directory, with a double slash
     * appended.
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "//";

    //是否是输出日志开关
    public static boolean DEBUG = false;
    //日志输出文件名称
    public static final String LOGFILENAME = "epayment.log";

    /**
     * Non-final statics: with DEBUG true the request classes send to BASE_DEBUG_URL and log extra
     * detail. Each initializer calls setting, which loads the properties resource afresh.
     */
    public static String BASE_RELEASE_URL = setting("flm.url.release", "https://gateway.example:27008/sdk.do");
    public static String BASE_DEBUG_URL = setting("flm.url.debug", "http://203.0.113.10:18585/sdk.do");

    //公用字段
    public final static String TO_PRODUCTID = "0000000000";

    //刷卡模式
    public static final String MODE_SWIPER = "swiper_mode";
    //标准的蓝牙模式
    public static final int MODE_BLUE_ITRON = 0X0BC0;
    public static final int MODE_BLUE_M188 = 0X0BC1;
    public static final int MODE_BLUE_M361 =0x0BC3;
    public static final int MODE_BLUE_V50 = 0X0BC2;
    public static final int MODE_BLUE_P27 =0x0BC4;

    //标准的软解模式
    public static final int MODE_SWIPER_F2F = 0x0BB9;
    public static final int MODE_SWIPER_FSK = 0x0BBA;
    public static final int MODE_SWIPER_BBPOS = 0x0BBB;
    public static final int MODE_SWIPER_RIYU = 0x0BBC;

    //硬件模块
    public final static int MODE_XINPIAN_BBPOS = 0x0BBD;
    public final static int MODE_MPOS_BBPOS = 0x0BBE;
    public final static int MODE_EMPOS_ZF200 = 0x0BBF;

    //连接设备的类型
    public final static  int DEVICE_TYPE_MINI_ITRON = 0X2001;
    public final static  int DEVICE_TYPE_MINI_BBPOS = 0X2005;
    public static boolean isprint = false;
    public static String CLIENTTYPE = "02";
    public static String CLIENTVERSION = "1.0.1";
    public static String TYPE_GLOF = "gl";
    public final static String MERCHANTID_TERMIANAL = "6666666666";


    public final static String MERCHANTID_T1 = "0002004001";
    public final static String MERCHANTID_T0 = "0002003001";

    public final static String T1_PRODUCTID = "0000000000";

    /**
     * keyboard keyname
     */
    public static final int RESULT_QUIT = 0x80;
    public static final int CANCEL_KEY = 27;
    public static final int OK_KEY = 13;

    public final static String TRANS_LOG_NO = "TRANS_LOG_NO";

    //SUCCESS_CODE 成功码
    public final static String SUCCESS_CODE = "0000";
    /**
     * IS_QUIT_APP and isAuthorization are SharedPreferences flag keys: the application seeds them
     * false if unset, Authorization sets isAuthorization true only after a "0000" reply, and
     * AuthorizationImgUpload sets IS_QUIT_APP true after a user query.
     */
    public final static String IS_QUIT_APP = "isQuitApp";
    public final static String QUIT_FUNCTION = "quit_funtion";

    public static final String isAuthorization = "isAuthorization";
    public static final String isUserInfoQuery = "isUserInfoQuery";

    /**
     * Request names are passed to packagingData along with the base URL, and the response handlers
     * compare requestUtils.getTag() against them to tell replies apart.
     */
    public static final String RequestOrder = "RequestOrder.Req";
    public static final String OrderPayCard = "OrderPayCard.Req";
    public static final String AuthorizationImgUpload = "AuthenImageUpload.Req";
    public static final String UserInfoQuery = "UserInfoQuery.Req";
    public static final String Authorization = "Authorization.Req";
    public static final String CashCardNoQuery = "CashCardNoQuery.Req";
    public static final String CashCardNoDelete = "CashCardNoDelete.Req";
    public static final String CashCardNoBind = "CashCardNoBind.Req";
    public static final String UserSignatureUpload = "UserSignatureUpload.Req";
    public static final String UserInfoSave = "UserInfoSave.Req";
    public static final String BankListQuery ="BankListQuery.Req";
    public static final String GetBankBranch = "GetBankBranch.Req";

    /**
     * Keys read from the caller's Bundle; MOBILE_NO, APP_KEY and BUNDLE_ID are also used as
     * SharedPreferences keys in the file named by SETTING_INFOS.
     */
    public static final String APP_KEY = "appKey";
    public static final String BUNDLE_ID = "bundleId";
    public static final String CUSTOMER_ORDER = "customOrder";
    public static final String IMEI = "imei";
    public static final String PAYINFO = "payInfo";
    public static final String PRODUCTID = "productId";
    public static final String MOBILE_NO = "mobileNo";
    public static final String SETTING_INFOS = "SETTINGINFOS";

    /**
     * A setting of flm.properties on the class path (gateway addresses and keys), def when the file
     * or the key is missing.
     */
    public static String setting(String key, String def) {
        // A fresh Properties is loaded on every call. If the resource is missing, p stays empty
        // and def is returned; an exception while reading is printed and whatever was loaded
        // before it is consulted.
        Properties p = new Properties();
        try {
            InputStream in = GlobalVariable.class.getClassLoader().getResourceAsStream("flm.properties");
            if (in != null) {
                p.load(in);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p.getProperty(key, def);
    }
}
