/*
 * Fetches the withdrawal-card details for the stored mobile number and forwards the raw reply.
 * requestRemote passes the base check, the authorization flag and the auth/phone match before it
 * sends a request tagged "CashCardNoQuery.Req". onResponse forwards the whole JSON under that tag
 * without reading its code.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;

import cn.com.selledex.base.GlobalVariable;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 提现卡查询类
 */
public class CashCardNoQuery extends RemoteRequest {

    private String logTag;

    public CashCardNoQuery(Context context) {
        super(context);
        logTag = CashCardNoQuery.class.getName();
    }

    /**
     * 请求服务器方法
     * mobileNo
     */
    @Override
    public void requestRemote(Bundle bundle) {
        /** 验证基本参数 */
        if (!check(bundle).equals("0000") && callBackMsg != null) {
            return;
        }

        /** 验证是否认证查询 */
        if (!mSettings.getBoolean("isAuthorization", false)) {
            // callBackMsg is used here without a null check, so a callback must be registered for
            // an unauthorized call.
            callBackMsg.callBackMessage("\u8bf7\u5148\u8ba4\u8bc1\u67e5\u8be2");
            return;
        }

        /** 验证认证ID和手机号是否匹配 */
        if (!checkAuthAndPhoe(bundle).equals("0000") && callBackMsg != null) {
            return;
        }

        payInfo.setDoAction("CashCardNoQuery");
        String mobileNo = mSettings.getString(IWrap.MOBILE_NO, "");
        addParmasValues("application", "CashCardNoQuery.Req");
        addParmasValues(IWrap.MOBILE_NO, mobileNo);
        requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "CashCardNoQuery.Req");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        // Replies with any other tag are dropped after the base class handles them.
        if (requestUtils.getTag().equals("CashCardNoQuery.Req")) {
            if (callBackMsg != null)
                callBackMsg.callBackSuccess(jsonObject.toString(), "CashCardNoQuery.Req");
        }
    }
}
