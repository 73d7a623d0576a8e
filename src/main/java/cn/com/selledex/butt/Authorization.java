/*
 * Performs the first authorization: requestRemote checks the caller's appKey and bundleId, clears
 * any earlier authorization state and posts an Authorization request, and onResponse records the
 * result in the shared preferences. Outcomes reach the caller through callBackMsg, which may be
 * null; failed replies are delivered through callBackSuccess too, with a message saying so.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.utils.StringUtil;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class Name: Authorization
 * Description:  认证类
 */
@Keep
public class Authorization extends RemoteRequest {

    private static final String TAG = Authorization.class.getName();
    private String  packName;

    public Authorization(Context mContext) {
        super(mContext);

    }
    @Override
    public void requestRemote(Bundle params) {
        // A blank appKey, and likewise a blank bundleId, ends the call with only a message; no
        // request is sent and stored state is untouched.
        if (StringUtil.isBlank(params.getString(GlobalVariable.APP_KEY))) {//第一次认证时，appKey不能为空
            if( callBackMsg!=null){
            callBackMsg.callBackMessage("appKey不能为空！");
            }
        } else {
            APPKEY = params.getString(GlobalVariable.APP_KEY);
            payInfo.setAppKey(APPKEY);
            if(StringUtil.isBlank(params.getString(GlobalVariable.BUNDLE_ID))){//第一次认证时，BUNDLEID不能为空
                if( callBackMsg!=null){
                callBackMsg.callBackMessage("bundleId不能为空！");
                }
            }else{
            BUNDLEID = params.getString(GlobalVariable.BUNDLE_ID);
                payInfo.setBundleId(BUNDLEID);
            // Cleared before the request is sent, so until a "0000" reply arrives the app counts
            // as unauthorized and AuthorizationImgUpload.checkData refuses with code 0001.
            mSettings.edit().putBoolean(GlobalVariable.isAuthorization, false)
                    .commit();
            mSettings.edit().putString(GlobalVariable.MOBILE_NO, "").commit();
            //当重新认证时，清空user，重新获取用户信息，以免用户信息不一致影响交易
            if (user != null) {
                // With user null, AuthorizationImgUpload.checkData answers 0035 until user info is
                // queried again.
                user = null;
            }
                //获取apk所属的包名
                packName=mContext.getPackageName();
                payInfo.setDoAction("Authorization");
                addParmasValues(GlobalVariable.APP_KEY, params.getString(GlobalVariable.APP_KEY));
                String bundleId="";
                if(!StringUtil.isBlank(params.getString(GlobalVariable.BUNDLE_ID))){
                    bundleId=params.getString(GlobalVariable.BUNDLE_ID);
                }else{
                    bundleId=packName;
                }
                addParmasValues(GlobalVariable.BUNDLE_ID, bundleId);
                if(GlobalVariable.DEBUG) {
                    Log.d(TAG, "requestRemote: packName-->" + packName);
                }
                requestUtils.setRequestMethod(Request.Method.POST);
                // The tag passed here is what onResponse compares against getTag().
                requestUtils.packagingData(GlobalVariable.DEBUG ? GlobalVariable.BASE_DEBUG_URL : GlobalVariable.BASE_RELEASE_URL, GlobalVariable.Authorization);
        }
        }

    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        try {
            // Success needs both a "0000" code and the Authorization tag; a "0000" reply under any
            // other tag does nothing.
            if(jsonObject.getString("code").equals(GlobalVariable.SUCCESS_CODE)){
                if (requestUtils.getTag().equals(GlobalVariable.Authorization)) {//返回码为0000时
                    if(jsonObject.getString("code").equals(GlobalVariable.SUCCESS_CODE)){
                        mSettings.edit().putBoolean(GlobalVariable.isAuthorization, true)
                                .commit();// 修改本地认证的状态数据
                        // APPKEY and BUNDLEID hold the values set in requestRemote.
                        mSettings.edit().putString(GlobalVariable.APP_KEY,  APPKEY).commit();// 存入当前认证时的数据
                        mSettings.edit().putString(GlobalVariable.BUNDLE_ID,  BUNDLEID).commit();// 存入当前认证时的数据
                        if( callBackMsg!=null){
                            callBackMsg.callBackSuccess("认证成功", "Authorization");
                        }
                    }
                }
            }else {
                if( callBackMsg!=null){
                    // A non-"0000" code is reported with the server's msg appended.
                    callBackMsg.callBackSuccess("认证失败1:" + jsonObject.getString("msg"),"Authorization");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if( callBackMsg!=null){
                callBackMsg.callBackSuccess("认证失败", "Authorization");
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }
}
