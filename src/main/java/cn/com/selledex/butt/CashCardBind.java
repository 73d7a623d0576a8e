/*
 * Binds a withdrawal bank card to the stored mobile number and then refreshes the user's details.
 * requestRemote runs guards on the bundle, stored settings and the cached user, then sends a bind
 * request tagged "CashCardNoBind.Req". When that reply has code "0000", onResponse reuses the same
 * request helper to send a user-info query tagged "UserInfoQuery.Req". Its reply is parsed into a
 * new UserInfo, stored in the shared user field, and turned into JSON by packUserInfo for the
 * callback. A failure code from either step goes to the callback as the server's msg.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.bean.UserInfo;
import cn.com.selledex.utils.StringUtil;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现卡绑定类
 */
public class CashCardBind extends RemoteRequest {
    /**
     * Class name used as the Log tag for debug output.
     */
    private String logTag;

    public CashCardBind(Context context) {
        super(context);
        logTag = CashCardBind.class.getName();
    }

    /**
     * 请求服务器方法
     * mobileNo & cardNo & bankId & bankProvinceId & bankCityId & bankBranchId
     */
    @Override
    public void requestRemote(Bundle bundle) {

        /** 验证基本参数 */
        if (!check(bundle).equals("0000") && callBackMsg != null) {
            return;
        }

        /** 验证是否认证 */
        if (!mSettings.getBoolean("isAuthorization", false)) {
            // Authorization and a cached user are both required before binding; callBackMsg is
            // used here without a null check, so a callback must be registered.
            callBackMsg.callBackMessage("\u8bf7\u5148\u8ba4\u8bc1");
            return;
        }
        /** 验证是否请求用户信息 */
        if (user == null) {
            callBackMsg.callBackMessage("\u8bf7\u5148\u8fdb\u884c\u7528\u6237\u4fe1\u606f\u67e5\u8be2");
            return;
        }
        /** 验证本地手机是否为空 */
        if (StringUtil.isBlank(mSettings.getString("mobileNo", "")) && callBackMsg != null) {
            callBackMsg.callBackMessage("\u83b7\u53d6\u7684\u7528\u6237\u624b\u673a\u53f7\u4e3a\u7a7a");
            return;
        }
        /** 验证认证ID和手机号是否匹配 */
        if (!checkAuthAndPhoe(bundle).equals("0000") && callBackMsg != null) {
            return;
        }
        /** 验证参数 */
        if (!validateCardParams(bundle).equals("0000") && callBackMsg != null) {
            return;
        }
        // The action name "CashCardBind" differs from the "application" value
        // "CashCardNoBind.Req"; the latter is also the tag onResponse matches.
        payInfo.setDoAction("CashCardBind");
        addParmasValues("application", "CashCardNoBind.Req");
        addParmasValues(IWrap.MOBILE_NO, mSettings.getString(IWrap.MOBILE_NO, ""));
        addParmasValues(IWrap.CARD_NUM, bundle.getString(IWrap.CARD_NUM));
        addParmasValues(IWrap.BANK_ID, bundle.getString(IWrap.BANK_ID));
        addParmasValues(IWrap.BANK_PROVINCE, bundle.getString(IWrap.BANK_PROVINCE));
        addParmasValues(IWrap.BANK_CITY_ID, bundle.getString(IWrap.BANK_CITY_ID));
        addParmasValues(IWrap.BANK_BRANCH_ID, bundle.getString(IWrap.BANK_BRANCH_ID));
        requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "CashCardNoBind.Req");
    }

    /**
     * 验证参数
     *
     * @param bundle
     */
    private String validateCardParams(Bundle bundle) {

        /** 验证银行ID */
        if (StringUtil.isBlank(bundle.getString(IWrap.BANK_ID))) {
            // Checks run in a fixed order (bank, province, city, branch, card number, card length)
            // and stop at the first failure, returning that field's IWrap code.
            callBackMsg.callBackMessage("BANK_ID\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return IWrap.BANK_ID_CODE;
        }
        /** 验证省份ID */
        else if (StringUtil.isBlank(bundle.getString(IWrap.BANK_PROVINCE))) {
            callBackMsg.callBackMessage("\u7701\u4efd\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return IWrap.BANK_PROVINCE_CODE;
        }
        /** 验证城市ID */
        else if (StringUtil.isBlank(bundle.getString(IWrap.BANK_CITY_ID))) {
            callBackMsg.callBackMessage("\u57ce\u5e02\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return IWrap.BANK_CITY_ID_CODE;
        }
        /** 验证支行ID */
        else if (StringUtil.isBlank(bundle.getString(IWrap.BANK_BRANCH_ID))) {
            callBackMsg.callBackMessage("\u94f6\u884c\u5206\u884c\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return IWrap.BANK_BRANCH_ID_CODE;
        } else if (StringUtil.isBlank(bundle.getString(IWrap.CARD_NUM))) {
            callBackMsg.callBackMessage("\u5361\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return IWrap.CARD_NUM_CODE;
        } else if (bundle.getString(IWrap.CARD_NUM).length() != 16 && bundle.getString(IWrap.CARD_NUM).length() != 19) {
            callBackMsg.callBackMessage("\u5361\u53f7\u957f\u5ea6\u4e0d\u6b63\u786e\uff01");
            return IWrap.CARD_NUM_INDEX_CODE;
        }else
            return "0000";
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        try {
            // The code is tested before the tag, so a failure from either the bind or the
            // follow-up query ends in the else branch.
            if (jsonObject.getString("code").equals("0000")) {

                // getTag() tells which of the two chained requests this reply answers.
                if (requestUtils.getTag().equals("CashCardNoBind.Req")) {
                    /** 如果绑定银行卡成功更新用户信息 */
                    payInfo.setDoAction("UserInfoQuery");
                    addParmasValues(IWrap.MOBILE_NO, mSettings.getString(IWrap.MOBILE_NO, ""));
                    requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "UserInfoQuery.Req");
                } else if (requestUtils.getTag().equals("UserInfoQuery.Req")) {
                    try {
                        /** 获取data对象 */
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // A fresh UserInfo replaces the cached user; any key absent from data
                        // leaves the matching field unset.
                        user = new UserInfo();
                        /** 解析用户实名认证标识 */
                        if (dataObject.has("authenFlag")) {
                            user.setAuthenFlag(dataObject.getString("authenFlag"));
                        }
                        /** 解析用户认证身份证号 */
                        if (dataObject.has(IWrap.CERT_PID)) {
                            user.setAuthenPid(dataObject.getString(IWrap.CERT_PID));
                        }
                        if (dataObject.has(IWrap.MOBILE_NO)) {
                            user.setMobileNo(dataObject.getString(IWrap.MOBILE_NO));
                        }
                        if (dataObject.has("cashCardFlag")) {
                            user.setCashCardFlag(dataObject.getString("cashCardFlag"));
                        }
                        if (dataObject.has("customerId")) {
                            user.setCustomerId(dataObject.getString("customerId"));
                        }

                        if (dataObject.has(IWrap.REAL_NAME)) {
                            user.setRealName(dataObject.getString(IWrap.REAL_NAME));
                        }

                        if (dataObject.has("viplevel")) {
                            // The server's viplevel value is stored through setVipAuthen.
                            user.setVipAuthen(dataObject.getString("viplevel"));
                        }
                        if (dataObject.has("branchId")) {
                            user.setBranchId(dataObject.getString("branchId"));
                        }
                        if (dataObject.has("remark")) {
                            user.setRemark(dataObject.getString("remark"));
                        }
                        if (GlobalVariable.DEBUG)
                            Log.d(logTag, "onResponse: " + user.toString());
                        // packUserInfo runs only when data parsed without an exception.
                        packUserInfo(user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (callBackMsg != null)
                    callBackMsg.callBackSuccess(jsonObject.has("msg") ? jsonObject.getString("msg") : "0090");
            }
        } catch (Exception e) {
            // Catches any exception from either branch, including the chained request, and only
            // prints it.
            e.printStackTrace();
        }
    }

    /**
     * Builds {"user": {...}, "code": "0000"} from six user fields and sends it with the tag
     * "CashCardNoBind"; customerId, branchId and remark are parsed but not put in the JSON.
     */
    public void packUserInfo(UserInfo user) {
        JSONObject objectRoot = new JSONObject();

        JSONObject objectUser = new JSONObject();
        try {
            objectUser.put(IWrap.REAL_NAME, user.getRealName());
            objectUser.put(IWrap.MOBILE_NO, user.getMobileNo());
            objectUser.put("authenFlag", user.getAuthenFlag());
            objectUser.put("cashCardFlag", user.getCashCardFlag());
            objectUser.put("vipAuthen", user.getVipAuthen());
            objectUser.put("authenPid", user.getAuthenPid());

            objectRoot.put("user", objectUser);
            objectRoot.put("code", "0000");
            if (callBackMsg != null)
                callBackMsg.callBackSuccess(objectRoot.toString(), "CashCardNoBind");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
