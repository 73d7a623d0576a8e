/*
 * Builds and sends one encrypted JSON request per packagingData call. The body has an appInfo
 * object with the client version, app key, bundle id, OS string, device id, location and
 * transaction number, date and time. It also has a data object holding the action name and
 * PayInfo's key/value pairs. The body goes through PublicKeySecurityUtil.encript and is posted
 * with Volley to the debug or release base URL. The Protocol given at construction receives the
 * response, Volley errors and any exception raised while the request is built. payInfo must be
 * set, through the three-argument constructor or setPayInfo, before packagingData runs.
 */
package cn.com.selledex.butt;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.selledex.base.Constants;
import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.data.PayInfo;
import cn.com.selledex.encrypt.PublicKeySecurityUtil;
import cn.com.selledex.utils.CryptoUtils;
import cn.com.selledex.utils.MySingleton;
import cn.com.selledex.utils.Protocol;
import cn.com.selledex.utils.StringUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装请求数据 <p> 处理数据的加密<p/>
 */
@Keep
public class RequestMessageUtils {

    /**
     * Created by getInstance with the two-argument constructor, so payInfo stays null until
     * setPayInfo is called.
     */
    private static RequestMessageUtils utils;
    /**
     * Static, so it is shared by all instances. packagingData clears it after each send.
     */
    protected static final Map<String, String> stringMap = new HashMap<>();
    protected static final Map<String, String> appInfo = new HashMap<>();

    /**
     * Reused across calls. Each createAppInfo puts the same keys again, so the newest values
     * replace the old ones.
     */
    private JSONObject appInfoObject = new JSONObject();
    private int METHOD = Request.Method.POST;

    private CryptoUtils cryptUtil = CryptoUtils.getInstance();
    public JsonObjectRequest jsonRequest;
    /**
     * RemoteRequest dismisses this and sets it to null when a reply or error arrives.
     */
    public ProgressDialog volleyProgressDialog;
    private Context mContext;
    private Protocol protocol;
    private String version = null;

    /**
     * The Payinfo.
     */
    private PayInfo payInfo;

    private TelephonyManager tm;

    /**
     * Instantiates a new Request message utils.
     *
     * @param mContext  the m context
     * @param protocol  the protocol
     */
    public RequestMessageUtils(Context mContext, Protocol protocol) {
        this.mContext = mContext;
        this.protocol = protocol;
        initInfo();
    }

    /**
     * Instantiates a new Request message utils.
     *
     * @param mContext  the m context
     * @param protocol  the protocol
     * @param payInfo   the payInfo
     */
    public RequestMessageUtils(Context mContext, Protocol protocol, PayInfo payInfo) {
        this.mContext = mContext;
        this.protocol = protocol;
        this.payInfo = payInfo;
        initInfo();
    }


    public void setPayInfo(PayInfo payInfo){
        this.payInfo = payInfo;
    }


    /**
     * 第一次走到这一步时就是单例模式，会保存一份，
     *
     * @param mContext  M context
     * @param protocol  Protocol
     * @return the instance
     */
    public static RequestMessageUtils getInstance(Context mContext, Protocol protocol) {
        // Not synchronized. After the first call, the Context and Protocol passed in later are
        // ignored.
        if (utils == null) {
            utils = new RequestMessageUtils(mContext, protocol);
        }
        return utils;
    }


    /**
     * 初始化基本参数
     */
    public void initInfo() {
        // Needed for the device id that createAppInfo puts into appInfo.
        tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 发起请求后的tag
     */
    public String getTag() {
        // Throws NullPointerException if called before packagingData has created a request.
        return (String) jsonRequest.getTag();
    }

    /**
     * 设置请求方法，默认值是POST
     */
    public void setRequestMethod(int method) {
        METHOD = method;
    }

    /**
     * 创建应用信息数据
     */
    private void createAppInfo() throws JSONException {
        appInfoObject.put("version", Constants.CLIENTVERSION);
        appInfoObject.put("appKey", payInfo.getAppKey());
        appInfoObject.put("bundleId", payInfo.getBundleId());
        // 操作系统编号|操作系统类型|描述
        appInfoObject.put("osType", Build.VERSION.RELEASE + "|android|" + mContext.getResources().getString(mContext.getResources().getIdentifier("app_name", "string", mContext.getPackageName())));
        appInfoObject.put("clientType", "02");
        appInfoObject.put("mobileSerialNum", tm.getDeviceId());
        appInfoObject.put("latitude", payInfo.getLatitude());
        appInfoObject.put("longitude", payInfo.getLongitude());
        appInfoObject.put("detailAddress", payInfo.getDetailAddress());
        appInfoObject.put("briefAddress", payInfo.getSpiltAddress());
        // An OrderPayCard request reuses PayInfo's transaction number when it is non-blank. Every
        // other case takes the current number from CryptoUtils.
        if (payInfo.getDoAction().equals("OrderPayCard") && !StringUtil.isBlank(payInfo.getTransLogNo())) {
            appInfoObject.put("transLogNo", payInfo.getTransLogNo());
        } else {
            appInfoObject.put("transLogNo", cryptUtil.getTransLogNo());
        }
        appInfoObject.put("transDate", cryptUtil.getTransDate());
        appInfoObject.put("transTime", cryptUtil.getTransTime());
    }

    /**
     * 处理要发送的数据
     *
     * @param resTag the res tag
     * @param tag    请求的tag
     **/
    public void packagingData(String resTag, String tag) {

        //显示loading
        showProgressDialog();

        JSONObject rootJson = new JSONObject();
        try {
            // 放入appInfo的信息
            createAppInfo();
            rootJson.put("appInfo", appInfoObject);
            // --放入data的信息
            Map<String, String> dataMap = new HashMap<>();
            // For example, the action "OrderPayCard" becomes "OrderPayCard.Req".
            dataMap.put("application", payInfo.getDoAction() + "." + "Req");
            for (int i = 0; i < payInfo.getParams().size(); i++) {
                // Values are cast to String, and a non-String value's ClassCastException is
                // reported through the catch below. The map keeps the last value for a repeated
                // key.
                dataMap.put((String) payInfo.getParams().get(i).get("key"), (String) payInfo.getParams().get(i).get("value"));
            }

            JSONObject dataJsonObject = new JSONObject(dataMap);
            rootJson.put("data", dataJsonObject);

            if (GlobalVariable.isprint) {
                Log.e("请求数据===", rootJson.toString());

            }
            // The encrypted result must itself be JSON text, otherwise the next line throws
            // JSONException and the error goes to the protocol.
            String rootString = PublicKeySecurityUtil.encript(rootJson.toString(), true);
            JSONObject encripeJsonObject = new JSONObject(rootString);
            String url = null;

            if (GlobalVariable.DEBUG) {
                url = GlobalVariable.BASE_DEBUG_URL;
            } else {
                url = GlobalVariable.BASE_RELEASE_URL;
            }
            jsonRequest = new JsonObjectRequest(METHOD, url, encripeJsonObject, protocol, protocol);
            // Each attempt waits up to 500000 ms, and a retry count of 0 makes Volley send the
            // request only once.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                    0, // 此处为0不要改
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            jsonRequest.setTag(tag);
            MySingleton.getInstance(mContext).addToRequestQueue(jsonRequest);
            // Nothing in this method fills stringMap; it is only emptied after each send.
            if (stringMap != null) {
                if (stringMap.size() != 0) {
                    stringMap.clear();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            protocol.onErrorResponse(new VolleyError(e));
        } catch (Exception e) {
            e.printStackTrace();
            protocol.onErrorResponse(new VolleyError(e));
        }
    }

    public void showProgressDialog() {

    }

}
