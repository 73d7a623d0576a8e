/*
 * Unbinds a withdrawal card from the stored mobile number. requestRemote checks the bundle, the
 * stored authorization flag, the auth/phone match and the card index and number, then sends a
 * request tagged "CashCardNoDelete.Req". onResponse passes the whole reply on under that tag
 * whatever its code, leaving the caller to read success or failure.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.bean.UserInfo;
import cn.com.selledex.utils.StringUtil;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行提现卡解绑定对象
 */
public class CashCardNoDelete extends RemoteRequest {

    private String logTag;

    public CashCardNoDelete(Context context) {
        super(context);
        logTag = CashCardNoDelete.class.getName();
    }

    /**
     * 请求服务器方法
     * mobileNo & cardIdx & cardNo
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

        /** 验证提现卡索引 */
        if (StringUtil.isBlank(bundle.getString(IWrap.CARD_IDX)) && callBackMsg != null) {
            // The card index must be non-blank, and the card number is checked only after the
            // index passes.
            callBackMsg.callBackMessage("CARD_IDX\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return;
        }
        /** 验证提现卡号 */
        else if (StringUtil.isBlank(bundle.getString(IWrap.CARD_NUM))) {
            if (callBackMsg != null) {
                callBackMsg.callBackMessage("\u5361\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                return;
            }
        } else if (bundle.getString(IWrap.CARD_NUM).length() <= 0 && callBackMsg != null) {
            callBackMsg.callBackMessage("\u5361\u53f7\u957f\u5ea6\u4e0d\u5bf9");
            return;
        }

        // The stored mobile number, the card index and the card number are the only parameters;
        // the "application" value doubles as the reply tag.
        payInfo.setDoAction("CashCardNoDelete");
        String mobileNo = mSettings.getString(IWrap.MOBILE_NO, "");
        addParmasValues("application", "CashCardNoDelete.Req");
        addParmasValues(IWrap.MOBILE_NO, mobileNo);
        addParmasValues(IWrap.CARD_IDX, bundle.getString(IWrap.CARD_IDX));
        addParmasValues(IWrap.CARD_NUM, bundle.getString(IWrap.CARD_NUM));
        requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "CashCardNoDelete.Req");
    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        // No tag or code check here: every reply, success or failure, is forwarded as the full
        // JSON string.
        callBackMsg.callBackSuccess(jsonObject.toString(), "CashCardNoDelete.Req");
    }

    /**
     * Builds {"user": {...}, "code": "0000"} from six UserInfo fields and sends it under the
     * delete request's tag.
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
                callBackMsg.callBackSuccess(objectRoot.toString(), "CashCardNoDelete.Req");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }
}
