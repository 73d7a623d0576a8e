/*
 * Base class for the request types in this package. Each constructor writes device details and
 * fixed defaults into the shared "SETTINGINFOS" preferences, resets several global Constants
 * values and prepares a PayInfo. It then builds a RequestMessageUtils that sends requests with
 * this object as its Volley listener, and binds the Context as the ICallBackMsg receiver. The
 * check methods return "0000" to let a request go ahead and other codes to stop it, most of them
 * after sending a message to the callback. Volley replies arrive in onResponse or onErrorResponse,
 * and both close the sender's progress dialog. mSettings and user are static, so every instance
 * shares them.
 */
package cn.com.selledex.butt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.com.selledex.base.Constants;
import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.bean.LocationInfo;
import cn.com.selledex.bean.UserInfo;
import cn.com.selledex.data.PayInfo;
import cn.com.selledex.data.RequestInfo;
import cn.com.selledex.encrypt.PublicKeySecurityUtil;
import cn.com.selledex.sdk_libray.activity.HandSignActivity;
import cn.com.selledex.utils.CryptoUtils;
import cn.com.selledex.utils.MySingleton;
import cn.com.selledex.utils.Protocol;
import cn.com.selledex.utils.StringUtil;
import cn.com.selledex.utils.Utils;
import cn.com.selledex.widget.keyboard.DefineKeyboardUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Protocol, so RequestMessageUtils can pass this object to Volley as both the response
 * listener and the error listener.
 */
public abstract class RemoteRequest implements Protocol {


    //业务
    private static String TAG = "cn.com.selledex.butt.RemoteRequest";
    /**
     * Built at the end of each constructor. onResponse and onErrorResponse read its
     * volleyProgressDialog, so it must exist before any reply arrives.
     */
    protected RequestMessageUtils requestUtils = null;
    /**
     * Static and reloaded by every constructor and by initLocalData, always from the same
     * preferences file.
     */
    public static SharedPreferences mSettings;
    public static DefineKeyboardUtil mDefineKeyboardUtil;
    protected SharedPreferences.Editor eitor;
    private TelephonyManager telMgr;


    //params
    public static boolean laterNeedPay = true;
    public static boolean from_ksb;
    /**
     * Read by checkData and set to null by loginOut. Because it is static, the user state spans
     * all instances, and a null value makes checkData return "0035".
     */
    protected static UserInfo user;
    public static UserInfo userInfo;
    protected static String APPKEY;
    protected static String BUNDLEID;
    /**
     * Single-entry maps with "key" and "value", filled by addParmasValues. The constructors hand
     * this list to payInfo, and packagingData reads it from there.
     */
    private ArrayList<HashMap<String, Object>> params = new ArrayList<>();
    public JSONObject payResultObject;
    public static RequestInfo requestInfo;


    //protected members
    protected PayInfo payInfo;
    /**
     * Holds the decrypted reply parsed in onResponse. It keeps its previous value if decrypting or
     * parsing fails.
     */
    protected JSONObject jsonObject;
    protected Context mContext;
    /**
     * Set by setCallBackMsg from the constructor's Context. Every validation message goes through
     * it.
     */
    protected ICallBackMsg callBackMsg;

    //定位工具
    private LocationTool locTool;


    /**
     * 公共成员方法区
     */


    @SuppressLint("MissingPermission")
    public RemoteRequest(Context context) {
        // The device id, the address from Utils.getPsdnIp and isLogin=false are committed
        // synchronously, so they are stored before anything else reads the file.
        mSettings = context.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
        telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mSettings.edit().putString("imei", telMgr.getDeviceId()).putString("ip_address", Utils.getPsdnIp()).putBoolean("isLogin", false).commit();
        // Resets the shared location to "0","0" and overwrites the global Constants keys on every
        // construction.
        HandSignActivity.cityLocationInfo = new LocationInfo("0", "0");
        Constants.CLIENTTYPE = "02";
        Constants.SET_LAT = "lat";
        Constants.SET_LON = "lon";
        Constants.SET_CITY_NAME = "city_name";
        Constants.CITY_NAME = "";
        Constants.SET_CITY_CODE = "city_code";
        Constants.CITY_CODE = "|||";
        // Creates the shared Volley queue early, using the application context.
        MySingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        this.mContext = context;
        // TAG is static, so log lines carry the class name of the most recently built instance.
        TAG = getClass().getName();
        if (payInfo == null) {
            payInfo = new PayInfo();
        }
        // The stored appKey and bundleId replace PayInfo's values only when both are non-blank. If
        // either is missing, PayInfo keeps its own values.
        if (!StringUtil.isBlank(mSettings.getString("appKey", "")) && !StringUtil.isBlank(mSettings.getString("bundleId", ""))) {
            payInfo.setAppKey(mSettings.getString("appKey", ""));
            payInfo.setBundleId(mSettings.getString("bundleId", ""));
        }
        // Casts the Context to ICallBackMsg. A Context that does not implement it throws
        // ClassCastException here.
        setCallBackMsg(mContext);
        // The current number is parsed as a long, and a zero is replaced by the stored
        // TRANS_LOG_NO (default 0). A non-numeric value throws NumberFormatException.
        if (Long.parseLong(CryptoUtils.getInstance().getTransLogNo()) == 0) {
            CryptoUtils.getInstance().setTransLogNo(mSettings.getLong("TRANS_LOG_NO", 0));
        }


        // The list must be attached before RequestMessageUtils is built, so that the sender reads
        // the same PayInfo and parameter list that addParmasValues fills.
        payInfo.setParam(params);
        requestUtils = new RequestMessageUtils(mContext, this, payInfo);
        initLocalData();
    }

    /**
     * Same steps as the first constructor, but adopts the caller's PayInfo. A null PayInfo falls
     * back to a new one, and stored keys still overwrite the caller's appKey and bundleId when
     * both are present.
     */
    @SuppressLint("MissingPermission")
    public RemoteRequest(Context context, PayInfo payInfos) {
        payInfo = payInfos;
        mSettings = context.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
        telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        eitor = mSettings.edit();
        eitor.putString("imei", telMgr.getDeviceId());
        eitor.putString("ip_address", Utils.getPsdnIp());
        eitor.putBoolean("isLogin", false);
        eitor.commit();
        HandSignActivity.cityLocationInfo = new LocationInfo("0", "0");
        Constants.CLIENTTYPE = "02";
        Constants.SET_LAT = "lat";
        Constants.SET_LON = "lon";
        Constants.SET_CITY_NAME = "city_name";
        Constants.CITY_NAME = "";
        Constants.SET_CITY_CODE = "city_code";
        Constants.CITY_CODE = "|||";
        MySingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        this.mContext = context;
        TAG = getClass().getName();
        if (payInfo == null) {
            payInfo = new PayInfo();
        }
        if (!StringUtil.isBlank(mSettings.getString("appKey", "")) && !StringUtil.isBlank(mSettings.getString("bundleId", ""))) {
            payInfo.setAppKey(mSettings.getString("appKey", ""));
            payInfo.setBundleId(mSettings.getString("bundleId", ""));
        }
        setCallBackMsg(mContext);
        if (Long.parseLong(CryptoUtils.getInstance().getTransLogNo()) == 0) {
            CryptoUtils.getInstance().setTransLogNo(mSettings.getLong("TRANS_LOG_NO", 0));
        }
        // Replaces the caller's parameter list with this instance's list.
        payInfo.setParam(params);
        requestUtils = new RequestMessageUtils(mContext, this, payInfo);
        initLocalData();
    }

    /**
     * 初始化定位信息，经度，纬度，详细地址等等
     *
     * @return 定位信息是否可用
     */
    public boolean setLocTool(LocationTool locTool, boolean init) {
        // Only the first LocationTool is stored. The rest of the method reads the argument passed
        // in, not the stored tool.
        if (this.locTool == null) {
            this.locTool = locTool;
        }
        // 初始化定位信息
        if (!locTool.initLocationInfo(init))
            return false;
        // A zero latitude or longitude counts as no fix. For example, latitude 31.2 with longitude
        // 0.0 returns false and leaves payInfo's coordinates unchanged.
        if (locTool.getLatitude() == 0.0 || locTool.getLongitude() == 0.0) {
            // 如果定位信息为空了
            if (GlobalVariable.isprint) {
                Log.e("YJSDK定位", "定位信息为空了" + "，Latitude：" + locTool.getLatitude() + "，Longitude：" + locTool.getLongitude() + ",CurAddr:" + locTool.getCurAddr() + ",SpileAddress:" + locTool.getSpileAddress());
            }
            return false;
        } else {
            // 如果定位信息正常
            if (payInfo != null) {
                // Copies the fix into payInfo only when payInfo exists. True is returned either
                // way.
                payInfo.setLongitude(locTool.getLongitude());
                payInfo.setLatitude(locTool.getLatitude());
                payInfo.setDetailAddress(locTool.getCurAddr());
                payInfo.setSpiltAddress(locTool.getSpileAddress());
            }
        }
        return true;
    }

    /**
     * 设置本地的数据
     */
    public void initLocalData() {
        // Each check below writes back only the default value, so the three keys end up present in
        // the file while a stored true or a stored number is kept.
        mSettings = mContext.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
        if (!mSettings.getBoolean("isAuthorization", false)) {
            mSettings.edit().putBoolean("isAuthorization", false).commit();
        }
        if (!mSettings.getBoolean("isQuitApp", false)) {
            mSettings.edit().putBoolean("isQuitApp", false).commit();
        }
        if (StringUtil.isBlank(mSettings.getString("mobileNo", ""))) {
            mSettings.edit().putString("mobileNo", "").commit();
        }
    }

    public int returnIdentityForView(String type, String viewName) {
        // Looks up a resource by name and type in the host package. Android returns 0 when none
        // matches.
        return mContext.getResources().getIdentifier(viewName, type, mContext.getPackageName());
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * Returns "0000" for a null Bundle or when every check passes. Each failing code is sent to
     * the callback along with its message.
     */
    protected String check(Bundle data) {
        String resultCode = "0000";
        if (data != null) {
            // Overwrites any caller-supplied requestType with the runtime class name, and the
            // comparisons below use that name.
            data.putString("requestType", this.getClass().getName());
            // UserInfoQuery, OrderPayCard and UserSignatureUpload skip all phone checks.
            if (!data.getString("requestType").equals(UserInfoQuery.class.getName()) && !data.getString("requestType").equals(OrderPayCard.class.getName()) && !data.getString("requestType").equals(UserSignatureUpload.class.getName())) {
                String mobileNo = data.getString("mobileNo");

                if (data.getString("requestType").equals(RequestOrder.class.getName())) {
                    // For RequestOrder, the number checked is the recipient's toUserPhone instead
                    // of mobileNo.
                    mobileNo = data.getString("toUserPhone");
                }
                if (StringUtil.isBlank(mobileNo)) {
                    resultCode = "0011";
                    callBackMsg.callBackMessage("手机号码不能为空！");
                } else if (mobileNo.length() != 11) {
                    resultCode = "0012";
                    callBackMsg.callBackMessage("手机号码长度不正确！");
                } else {
                    String mobileNow = mSettings.getString("mobileNo", "");
                    // The match with the registered number is skipped when none is stored, and it
                    // is always skipped for RequestOrder.
                    if (!StringUtil.isBlank(mobileNow) && !data.getString("requestType").equals(RequestOrder.class.getName())) {
                        if (!mobileNo.equals(mobileNow)) {
                            resultCode = "0033";
                            callBackMsg.callBackMessage("手机号码应该为注册的号码");
                        }
                    }
                }
            }
        }
        return resultCode;
    }

    /**
     * 检查登录信息和手机号码是否为空
     *
     * @return 0000：表示成功  0001：需要授权登录  0035 用户手机号码为空
     */
    public String checkAuthAndPhoe(Bundle data) {
        String authFlag = "0000";
        if (!mSettings.getBoolean("isAuthorization", false)) {
            authFlag = "0001";
            callBackMsg.callBackMessage("请认证查询！");
        } else {
            if (StringUtil.isBlank(mSettings.getString("mobileNo", ""))) {
                callBackMsg.callBackMessage("获取用户的手机号为空！");
                authFlag = "0035";
                return authFlag;
            }
        }
        return authFlag;
    }

    /**
     * 检查用户认证状态以及上传的图片数据
     *
     * @param data 需要上传的数据
     * @return 0000：可以进行下一步，0001 需要认证查询，0035 用户信息为空，0033 未实名认证，0041/0042/0043 缺少图片，0044 认证中，0045 认证失败，0046 上传中，0057 需要绑卡
     */
    public String checkData(Bundle data) {
        String authFlag = "0000";
        if (!mSettings.getBoolean("isAuthorization", false)) {
            authFlag = "0001";
            callBackMsg.callBackMessage("请先认证查询");
        } else if (user == null) {
            authFlag = "0035";
            callBackMsg.callBackMessage("请先获取用户信息");
        } else {
            if (user.getAuthenFlag().equals("0")) {
                authFlag = "0033";
                callBackMsg.callBackMessage("请先实名认证");
            } else if (user.getAuthenFlag().equals("1")) {
                // The three image keys are checked in order, and the first one missing decides the
                // code: for example, "pic" present but "pidImg" missing gives "0042". These codes
                // send no callback message.
                if (data.getByteArray("pic") == null) {
                    authFlag = "0041";
                } else if (data.getByteArray("pidImg") == null) {
                    authFlag = "0042";
                } else if (data.getByteArray("pidAntiImg") == null) {
                    authFlag = "0043";
                }
            } else if (user.getAuthenFlag().equals("2")) {
                callBackMsg.callBackMessage("实名材料上传成功，认证中，请稍后");
                authFlag = "0044";
            } else if (user.getAuthenFlag().equals("4")) {
                authFlag = "0045";
                callBackMsg.callBackMessage("实名认证失败");

            } else if (user.getAuthenFlag().equals("5")) {
                authFlag = "0046";
                callBackMsg.callBackMessage("实名材料上传中，请稍后");
            } else if (user.getAuthenFlag().equals("3") && data.getString("toUserPhone").equals(mSettings.getString("mobileNo", ""))) {
                if (!user.getCashCardFlag().equals("1")) {
                    authFlag = "0057";
                    callBackMsg.callBackMessage("请去绑卡！");
                }
            }
        }
        return authFlag;
    }


    /**
     * Appends to the list that payInfo shares, so the next packagingData sends the pair. If a key
     * is repeated, packagingData keeps the later value.
     */
    public ArrayList<HashMap<String, Object>> addParmasValues(String key, String values) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("value", values);
        this.params.add(params);
        return this.params;
    }

    public void requestRemote(Bundle bundle) {

    }

    public void successLogPrint(JSONObject response) {

    }

    /**
     * Clears the session only when the user is authorized, isQuitApp is true and a phone number is
     * stored. If the number is blank, nothing is cleared and no callback is sent.
     */
    public void loginOut() {
        if (mSettings.getBoolean("isAuthorization", false)) {
            if (mSettings.getBoolean("isQuitApp", false)) {
                if (!StringUtil.isBlank(mSettings.getString("mobileNo", ""))) {
                    user = null;
                    // Each setting is committed on its own, and the session ends with
                    // isAuthorization false.
                    mSettings.edit().putString("mobileNo", "").commit();
                    mSettings.edit().putBoolean("isQuitApp", true).commit();
                    mSettings.edit().putBoolean("isAuthorization", false).commit();
                    if (callBackMsg != null) {
                        callBackMsg.callBackSuccess("退出成功");
                    }
                }
            } else {
                if (callBackMsg != null) {
                    callBackMsg.callBackMessage("您还没有进行用户信息查询");
                }
            }
        } else {
            if (callBackMsg != null) {
                callBackMsg.callBackMessage("您还没有认证通过");
            }

        }
    }

    public void setCallBackMsg(Context context) {
        // Throws ClassCastException if the Context does not implement ICallBackMsg.
        callBackMsg = (ICallBackMsg) context;
    }

    public void successLogPrint(String tag) {
        if (GlobalVariable.isprint) {
            Log.d(TAG, "successLogPrint: " + tag);
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    public void errorLogPrint(VolleyError error) {
        if (GlobalVariable.isprint) {
            Log.d(TAG, "onErrorResponse: " + error);
        }
    }

    /**
     * The dialog is dismissed and then set to null, so a later reply does not dismiss it again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // 如果requestUtils中的progressDialog显示着，就关闭掉
        if ((requestUtils.volleyProgressDialog != null) && (requestUtils.volleyProgressDialog.isShowing())) {
            requestUtils.volleyProgressDialog.dismiss();
            requestUtils.volleyProgressDialog = null;
        }
        if (GlobalVariable.isprint) {
            Log.e("====onErrorResponse::", error.toString());
        }
        // Also passes the error to errorLogPrint.
        errorLogPrint(error);
    }

    /**
     * Closes the dialog, then turns the whole response into text, decrypts it and parses the
     * result into jsonObject.
     */
    @Override
    public void onResponse(JSONObject response) {
        // 如果requestUtils中的progressDialog显示着，就关闭掉
        if ((requestUtils.volleyProgressDialog != null) && (requestUtils.volleyProgressDialog.isShowing())) {
            requestUtils.volleyProgressDialog.dismiss();
            requestUtils.volleyProgressDialog = null;
        }
        // -- 解析返回的响应数据
        try {

            String key = response.toString();
            key = PublicKeySecurityUtil.decript(key);
            jsonObject = new JSONObject(key);
            if (GlobalVariable.isprint) {
                Log.e("====onResponse::", key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLogByDebug(String tag, String data) {
        if (GlobalVariable.isprint) {
            // Concatenating with an empty string turns a null value into "null" instead of
            // failing.
            Log.d(tag, "" + data);
        }
    }
}
