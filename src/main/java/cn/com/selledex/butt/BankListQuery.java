/*
 * Asks the server for the bank list for the stored mobile number and forwards the full reply to
 * the callback. requestRemote passes two guards and then sends a request tagged
 * "BankListQuery.Req". onResponse acts only on replies with that tag.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;

import cn.com.selledex.base.GlobalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡查询类
 */
public class BankListQuery extends RemoteRequest {

    public BankListQuery(Context context) {
        super(context);
    }

    /**
     * 请求服务器方法
     * mobileNo
     */
    @Override
    public void requestRemote(Bundle bundle) {
        /** 验证基本参数 */
        if (!check(bundle).equals("0000")) {
            // check and checkAuthAndPhoe both must return "0000"; no message is sent here on
            // failure.
            return;
        }
        /** 验证认证ID和手机号是否匹配 */
        if (!checkAuthAndPhoe(bundle).equals("0000")) {
            return;
        }
        // Unlike the branch query, the action name is also sent as an "application" parameter, and
        // the only user field is the stored mobile number.
        payInfo.setDoAction("BankListQuery");
        addParmasValues("application", "BankListQuery.Req");
        addParmasValues(IWrap.MOBILE_NO, mSettings.getString(IWrap.MOBILE_NO, ""));
        requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "BankListQuery.Req");
    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        if (requestUtils.jsonRequest.getTag().equals("BankListQuery.Req")) {
            try {
                /** 获取请求状态码 */
                if (jsonObject.getString("code").equals("0000")) {

                    /** 获取Data对象 */
                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    /** 获取List数组 */
                    String listStr = dataObject.getString("list");
                    JSONArray jsonArray = new JSONArray(listStr);
                    // As in the branch query, any list, empty or not, forwards the whole response.
                    if (callBackMsg != null)
                        callBackMsg.callBackSuccess(jsonObject.toString(), "BankListQuery");
                } else {
                    // A failure reply without msg yields "0090" instead of throwing, so the
                    // callback still hears back in this branch.
                    if (callBackMsg != null)
                        callBackMsg.callBackSuccess(jsonObject.has("msg") ? jsonObject.getString("msg") : "0090");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
