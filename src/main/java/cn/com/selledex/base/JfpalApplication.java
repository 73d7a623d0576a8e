/*
 * Runs once when the app process starts: it publishes the application context and the settings
 * SharedPreferences in static fields that other classes read, records device and network details,
 * seeds Constants and request state, and then makes sure the authorization, quit and mobile-number
 * keys exist.
 */
package cn.com.selledex.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import cn.com.selledex.bean.LocationInfo;
import cn.com.selledex.bean.UserInfo;
import cn.com.selledex.butt.RemoteRequest;
import cn.com.selledex.data.RequestInfo;
import cn.com.selledex.sdk_libray.activity.HandSignActivity;
import cn.com.selledex.utils.LogUtil;
import cn.com.selledex.utils.MySingleton;
import cn.com.selledex.utils.StringUtil;
import cn.com.selledex.utils.Utils;
import cn.com.selledex.widget.keyboard.DefineKeyboardUtil;

/**
 * class Name: JfpalApplication
 * Description: 全局Application类
 */
public class JfpalApplication extends Application {
    protected static UserInfo user;
    /**
     * 图形加密键盘
     */
    public static DefineKeyboardUtil mDefineKeyboardUtil;

    public static boolean from_ksb = false;
    public static boolean laterNeedPay = true;

    public static UserInfo userInfo;
    private TelephonyManager telMgr;

    public static Context context;
    public static SharedPreferences mSettings ; //个人标志信息

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since initLocalData reopens the preferences through this static context.
        context = getApplicationContext();
        LogUtil.printInfo("开发的版本:" + Constants.CLIENTVERSION);
        // 初始化SP
        mSettings = getSharedPreferences(GlobalVariable.SETTING_INFOS, Context.MODE_PRIVATE);
        telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // commit writes synchronously; isLogin is reset to false on every process start.
        mSettings.edit().putString(GlobalVariable.IMEI, telMgr.getDeviceId()).putString("ip_address", Utils.getPsdnIp()).putBoolean("isLogin", false).commit();
        //初始化用户当前经纬度
        HandSignActivity.cityLocationInfo = new LocationInfo("0", "0");

        Constants.CLIENTTYPE = "02";
        Constants.SET_LAT="lat";
        Constants.SET_LON="lon";
        Constants.SET_CITY_NAME="city_name";
        Constants.CITY_NAME="";
        Constants.SET_CITY_CODE="city_code";
        Constants.CITY_CODE="|||";
        RemoteRequest.requestInfo = new RequestInfo();

        // The returned queue is discarded, so this line matters only for what the singleton sets
        // up when first asked.
        MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        initLocalData();
    }
/**
     * 初始化本地数据
     */
    public void initLocalData() {
        mSettings = context.getSharedPreferences(GlobalVariable.SETTING_INFOS,
                Context.MODE_PRIVATE);
        // Writes false only when the stored value is false or absent, so a stored true survives
        // and the key always exists afterwards.
        if (!mSettings.getBoolean(GlobalVariable.isAuthorization, false)) {
            mSettings.edit()
                    .putBoolean(GlobalVariable.isAuthorization, false).commit();
        }

        if (!mSettings.getBoolean(GlobalVariable.IS_QUIT_APP, false)) {
            mSettings.edit()
                    .putBoolean(GlobalVariable.IS_QUIT_APP,
                            false).commit();
        }
        // A blank stored number is rewritten as the empty string.
        if (StringUtil.isBlank(mSettings.getString(GlobalVariable.MOBILE_NO, ""))) {
            mSettings.edit().putString(GlobalVariable.MOBILE_NO, "").commit();
        }
    }
}
