/*
 * Requests the branches of one bank in a given province and city from the server and hands the
 * reply to the registered callback. requestRemote runs a chain of guards on stored settings, the
 * cached user and the bundle, and stops at the first one that fails. Only when every guard passes
 * does it set the action, add the parameters and send a request tagged "GetBankBranch.Req". The
 * reply comes back through onResponse, which first lets the base class process it and then acts
 * only if the pending request carries that tag.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.utils.StringUtil;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行分行查询类
 */
public class BankBranchListQuery extends RemoteRequest {

    /**
     * The context goes to the base class, which owns mSettings, payInfo, requestUtils, user and
     * callBackMsg that the methods below read.
     */
    public BankBranchListQuery(Context context) {
        super(context);
    }

    /**
     * 请求服务器方法
     * mobileNo & bankId & bankProvinceId & bankCityId
     */
    @Override
    public void requestRemote(Bundle bundle) {
        /** 验证手机号 */
        if (StringUtil.isBlank(mSettings.getString("mobileNo", ""))) {
            // Each early return leaves no request sent; the message reaches the caller only if a
            // callback is registered.
            if (callBackMsg != null)
                callBackMsg.callBackMessage("\u83b7\u53d6\u7528\u6237\u7684\u624b\u673a\u53f7\u4e3a\u7a7a");
            return;
        }
        /** 验证是否认证查询 */
        if (!mSettings.getBoolean("isAuthorization", false)) {
            if (callBackMsg != null)
                callBackMsg.callBackMessage("\u8bf7\u5148\u8ba4\u8bc1\u67e5\u8be2");
            return;
        }
        /** 验证是否请求用户信息 */
        if (user == null) {
            if (callBackMsg != null)
                callBackMsg.callBackMessage("\u8bf7\u5148\u8fdb\u884c\u7528\u6237\u4fe1\u606f\u67e5\u8be2");
            return;
        }
        /** 验证认证ID和手机号是否匹配 */
        if (!checkAuthAndPhoe(bundle).equals("0000")) {
            // No message is sent here for a non-"0000" result; the method just stops.
            return;
        }
        /** 验证参数*/
        if (!validateBankBranchParams(bundle).equals("0000")) {
            return;
        }

        // The action and parameters are set only after every guard passes, so a rejected call adds
        // nothing to the request. The mobile number comes from stored settings, while the three
        // bank IDs come from the bundle.
        payInfo.setDoAction("GetBankBranch");
        addParmasValues(IWrap.MOBILE_NO, mSettings.getString(IWrap.MOBILE_NO, ""));
        addParmasValues(IWrap.BANK_ID, bundle.getString(IWrap.BANK_ID));
        addParmasValues(IWrap.BANK_PROVINCE, bundle.getString(IWrap.BANK_PROVINCE));
        addParmasValues(IWrap.BANK_CITY_ID, bundle.getString(IWrap.BANK_CITY_ID));
        // condition is always sent as an empty string.
        addParmasValues("condition", "");
        // This tag is the one onResponse compares against before it handles a reply.
        requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "GetBankBranch.Req");
    }

    /**
     * 验证银行分行查询参数
     * bankId & bankProvinceId & bankCityId
     *
     * @param bundle 传递参数列表
     */
    private String validateBankBranchParams(Bundle bundle) {
        /** 验证银行ID参数 */
        if (StringUtil.isBlank(bundle.getString(IWrap.BANK_ID))) {
            // Fields are checked in the order bank ID, province, city, and only the first blank
            // one is reported, with its IWrap code. Here callBackMsg is called without a null
            // check, so a callback must be registered before a blank field reaches this point.
            callBackMsg.callBackMessage("BANK_ID\u4e0d\u80fd\u4e3a\u7a7a");
            return IWrap.BANK_ID_CODE;
        }
        /** 验证银行省份参数 */
        else if (StringUtil.isBlank(bundle.getString(IWrap.BANK_PROVINCE))) {
            callBackMsg.callBackMessage("\u7701\u4efd\u4e0d\u80fd\u4e3a\u7a7a");
            return IWrap.BANK_PROVINCE_CODE;
        }
        /** 验证银行城市参数 */
        else if (StringUtil.isBlank(bundle.getString(IWrap.BANK_CITY_ID))) {
            callBackMsg.callBackMessage("\u57ce\u5e02\u4e0d\u80fd\u4e3a\u7a7a");
            return IWrap.BANK_CITY_ID_CODE;
        }
        // "0000" is the value requestRemote treats as a pass.
        return "0000";
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    @Override

    public void onResponse(JSONObject response) {
        super.onResponse(response);
        // Only a reply to this class's own tag is handled; any other reply is ignored once the
        // base class has processed it.
        if (requestUtils.jsonRequest.getTag().equals("GetBankBranch.Req")) {
            try {
                /** 获取请求状态码 */
                if (jsonObject.getString("code").equals("0000")) {

                    /** 获取Data对象 */
                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    /** 获取List数组 */
                    String listStr = dataObject.getString("list");
                    // The list arrives as a string and is parsed again here. Any array, empty or
                    // not, passes the whole response on, not just the list.
                    JSONArray jsonArray = new JSONArray(listStr);
                    if (callBackMsg != null)
                        callBackMsg.callBackSuccess(jsonObject.toString(), "BankBranchListQuery");
                } else {
                    // A non-"0000" code sends the server's msg through the one-argument
                    // callBackSuccess; if msg is missing, getString throws JSONException, which is
                    // only printed.
                    if (callBackMsg != null)
                        callBackMsg.callBackSuccess(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
