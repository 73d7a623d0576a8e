/*
 * Exposes the SDK's IWrap entry points. Each request method creates a fresh RemoteRequest subclass
 * for the given Context and stores it in the request field. It then hands that request the
 * instance's LocationTool through requctLocTool, and calls requestRemote (or loginOut) only when
 * the hand-off succeeds; when it fails, a Toast is shown and nothing is sent. The LocationTool and
 * the optional PayInfo are fixed at construction and shared by every call on the instance.
 * Province and city lists are parsed from raw JSON resources read by getContent.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.widget.Toast;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.data.City;
import cn.com.selledex.data.PayInfo;
import cn.com.selledex.data.Province;
import cn.com.selledex.sdk_libray.R;
import cn.com.selledex.sdk_libray.activity.CheckBlueDeviceActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public final class SdkWrap implements IWrap {

    private String TAG = SdkWrap.class.getName() + "========";

    /**
     * This is the request code RequestOrder uses when it starts CheckBlueDeviceActivity for a
     * result.
     */
    public static final int PAY_REQUEST_CODE = 1;
    public static final int PAY_RESULT_CODE = 2;
    public static final String PAY_RESULT = "payResult";
    public static JSONObject resultObject;
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static String ACTIVATION_FLAG = "activation_flag";
    public static String ACTIVATION_RESULT = "activation_result";
    public static String ACTIVATION_MONEY = "activation_money";
    public static int ACTIVATION = 3;
    public static String MESSAGE_CODE = "";

    public static final int LOCATION_BAIDU = 1;
    public static final int LOCATION_ANDROID = 2;
    /**
     * Each request method and loginOut reassign this field before requctLocTool reads it.
     */
    private RemoteRequest request;
    static final String REQUEST_TYPE = "requestType";
    /**
     * This flag is passed to setLocTool with every request; the PayInfo constructor sets it to
     * true.
     */
    private boolean isRequestPermission;
    private LocationTool locTool;

    private PayInfo mPayInfo;

    /**
     * locType and requestPermission configure the LocationTool, and the flag is also kept for
     * setLocTool.
     */
    public SdkWrap(Context context, int locType, boolean requestPermission){
        if(locTool == null){
            locTool = new LocationTool(context,locType,requestPermission);
            this.isRequestPermission = requestPermission;
        }
    }

    /**
     * The mPayInfo stored here is used by requestRemoteUserSignatureUpload, and by
     * requestRemoteOrderPayCard as the fallback when its own payInfo is null.
     */
    public SdkWrap(Context context, PayInfo payInfo){
        if(locTool == null){
            locTool = new LocationTool(context);
            this.isRequestPermission = true;
        }
        this.mPayInfo = payInfo;
    }

    /**
     * 获取终端押金
     * @param context
     */
    public void getTermianPay(Context context) {
        // Makes no network request: it opens CheckBlueDeviceActivity with a new PayInfo whose type
        // is "getTerminalDeposit".
        Intent intent = new Intent();
        PayInfo payInfo = new PayInfo();
        intent.putExtra("payInfo",payInfo);
        payInfo.setType("getTerminalDeposit");
        intent.setClass(context, CheckBlueDeviceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 将locTool设置到请求中
     * @param context
     */
    private boolean requctLocTool(Context context, LocationTool locTool) {
        // Must run after request is assigned, since it reads that field; a false result shows a
        // Toast and makes the caller skip the send.
        boolean isRequested = request.setLocTool(locTool,isRequestPermission);
        if(!isRequested){
            Toast.makeText(context, "尚未获取您的当前定位，请重试", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public final void requestRemoteAuthorization(Bundle bundle,Context context) {
        // 认证
        request = new Authorization(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }
    }

    @Override
    public final void requestTerminalDeposit(Bundle bundle,Context context) {
        request = new TeminalDeposit(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }

    }

    @Override
    public final void requestRemoteUserQuery(Bundle bundle,Context context) {
        request = new UserInfoQuery(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }
    }

    @Override
    public final void requestRemoteUserSave(Bundle bundle,Context context) {
        // 用户保存
        request = new UserInfoSave(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }
    }

    @Override
    public final void requestRemoteCashCardBind(Bundle bundle,Context context) {
        request = new CashCardBind(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }
    }

    @Override
    public final void requestRemoteAuthImgUpload(Bundle bundle,Context context) {
        request = new AuthorizationImgUpload(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }
    }

    @Override
    public final void requestRemoteRequestOrder(Bundle bundle,Context context) {
        // RequestOrder checks the Bundle itself and, on a successful reply, starts the device
        // activity on its own.
        request = new RequestOrder(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }
    }

    @Override
    public final void requestRemoteTermianalRequestOrder(Bundle bundle,Context context) {
        request = new TerminalRequestOrder(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }
    }

   @Override
    public final void requestRemoteBindedBankCardList(Bundle bundle,Context context) {
        request = new CashCardNoQuery(context);
       if(requctLocTool(context, locTool)){
       request.requestRemote(bundle);
       }
    }

    @Override
    public final void requestRemoteBindBankListQuery(Bundle bundle,Context context) {
        request = new BankListQuery(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }
    }

    @Override
    public final void requestRemoteBankBranchListQuery(Bundle bundle,Context context) {
        request = new BankBranchListQuery(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }
    }

    @Override
    public final void requestRemoteCashCardNoDelete(Bundle bundle,Context context) {
        request = new CashCardNoDelete(context);
        if(requctLocTool(context, locTool)){
            request.requestRemote(bundle);
        }
    }

    @Override
    public final void requestRemoteUserSignatureUpload(Bundle b ,Context context) {
        request = new UserSignatureUpload(context,mPayInfo);
        if(requctLocTool(context, locTool)){
            request.requestRemote(b);
        }
    }

    @Override
    public final void requestRemoteOrderPayCard(Bundle b,Context context, PayInfo payInfo) {
        // An explicit payInfo wins; a null one falls back to the constructor's PayInfo, which the
        // other constructor leaves null.
        request = new OrderPayCard(context,payInfo != null ? payInfo : mPayInfo);
        if(requctLocTool(context, locTool)){
            request.requestRemote(b);
        }
    }

    // 退出登录
    @Override
    public final void loginOut(Context context){
        // A UserInfoQuery serves only as the object whose loginOut runs, and the logout is still
        // gated by the location hand-off.
        request = new UserInfoQuery(context);
        if(requctLocTool(context, locTool)){
            request.loginOut();
        }
    }

    /**
     * 获取省的集合
     *
     */
    @Override
    public List<Province> getProvinceList(Context context) {
        List<Province> provinceList = new ArrayList<Province>();
        try {
            // The province file is decoded as GBK and the city file as UTF-8, so each charset must
            // match its resource's bytes.
            JSONObject object = new JSONObject(getContent(R.raw.province, "GBK", context));
            if (object != null) {
                JSONArray array = object.getJSONArray("provinces");
                // Each entry needs string id and name fields; any exception is caught below, so a
                // bad entry leaves the list holding only the entries before it.
                for (int i = 0;i < array.length();i ++) {
                    JSONObject temp = array.getJSONObject(i);
                    provinceList.add(new Province(temp.getString("id"),temp.getString("name")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Province logging is printed only when GlobalVariable.isprint is set.
        if(GlobalVariable.isprint)
            Log.d(TAG, "getProvinceList: " + provinceList.toString());
        return provinceList;
    }

    /**
     * 获取城市的集合
     * @param provinceId
     */
    @Override
    public List<City> getCityFromProvince(Context context, String provinceId) {
        List<City> tempList = new ArrayList<City>();
        List<City> resultList = new ArrayList<City>();
        try {
            JSONObject object = new JSONObject(getContent(R.raw.city, "UTF-8", context));
            if (object != null) {
                JSONArray array = object.getJSONArray("cities");
                // All cities are parsed first and then filtered, so a parse failure part-way
                // leaves resultList empty because filtering never runs.
                for (int i = 0;i < array.length();i ++) {
                    JSONObject temp = array.getJSONObject(i);
                    City city = new City();
                    city.setId(temp.getString("id"));
                    city.setName(temp.getString("name"));
                    city.setPid(temp.getString("pid"));
                    tempList.add(city);
                }
                for(int j = 0;j < tempList.size();j++){
                    // Matching is exact string equality on pid, so provinceId "11" matches only
                    // cities whose pid is "11", and a null provinceId matches none.
                    if(tempList.get(j).getPid().equals(provinceId)){
                        resultList.add(tempList.get(j));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getCityFromProvince: " + resultList.toString());
        return resultList;
    }

    // 获取到.json文件中的内容
    public String getContent(int resourceId, String encode, Context context) {
        // result stays null when opening or reading fails, so callers can receive null.
        String result = null;
        Resources resource = context.getResources();
        InputStream is = null;
        try {
            is = resource.openRawResource(resourceId);

            // The buffer is sized from available() and filled by a single read call, so the whole
            // resource is expected to arrive in one read.
            byte[] b = new byte[is.available()];
            is.read(b);
            result = new String(b, encode);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }
    /**
     * Package-private helper that logs at info level under the caller's tag.
     */
    void showLog(String logTag, String s) {
        Log.i(logTag, s);
    }
}
