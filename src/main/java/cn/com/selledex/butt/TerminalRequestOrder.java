/*
 * Places the terminal-deposit order. requestRemote checks authorization, the queried user, the
 * amount and the 16-character remark, then sends fixed merchant and product values with the given
 * amount under the "RequestOrder.Req" tag. It takes no PayType and runs no checkData. On success
 * it only passes the whole JSON reply to callBackSuccess.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.utils.StringUtil;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单
 */
public class TerminalRequestOrder extends RemoteRequest {

    private String auxValue;
    private String logTag = TerminalRequestOrder.class.getName();

    public TerminalRequestOrder(Context context) {
        super(context);
    }

    @Override
    public void requestRemote(Bundle params) {
        // checkResult is fixed to "0000", so the else branch always runs.
        String checkResult = "0000";

        if (!checkResult.equals("0000")) {
        } else {
            boolean isAuth = mSettings.getBoolean("isAuthorization", false);
            if(!isAuth){
                if(callBackMsg != null){
                    callBackMsg.callBackMessage("请先认证查询");
                }
                return;
            }

            if(user == null) {
                if(callBackMsg != null){
                    callBackMsg.callBackMessage("下单前请先进行用户信息查询");
                }
                return;
            }

            if(StringUtil.isBlank(params.getString("orderAmt"))) {
                if (callBackMsg != null) {
                    callBackMsg.callBackMessage("没有获取终端押金金额");
                    return;
                }
            }
            else {
                // The remark checks sit in the else branch and run only when orderAmt is present.
                if(StringUtil.isBlank(params.getString("orderRemark"))){
                    if(callBackMsg != null){
                        callBackMsg.callBackMessage("交易流水号不能为空！");
                    }
                    return;
                }else if(params.getString("orderRemark").length() != 16){
                    if(callBackMsg != null){
                        callBackMsg.callBackMessage("交易流水号长度不正确！");
                    }
                    return;
                }

                // Only checkAuthAndPhoe gates the send here.
                if(checkAuthAndPhoe(params).equals("0000")){
                    // 初始化操作为下单
                    payInfo.setDoAction("RequestOrder");
                    addParmasValues("mobileNo", mSettings.getString("mobileNo", ""));
                    // The merchant comes from GlobalVariable.MERCHANTID_TERMIANAL and productId is
                    // fixed, so the caller chooses neither.
                    addParmasValues("merchantId", GlobalVariable.MERCHANTID_TERMIANAL);
                    addParmasValues("productId","0000000000");
                    // orderAmt is forwarded exactly as supplied, with no conversion or range
                    // check.
                    addParmasValues("orderAmt", params.getString("orderAmt"));
                    // orderDesc carries the stored mobileNo, not a phone number from the Bundle.
                    addParmasValues("orderDesc", mSettings.getString("mobileNo", ""));
                    addParmasValues("orderRemark", params.getString("orderRemark"));
                    addParmasValues("payTool", "01");
                    addParmasValues("sdkType", "SDK");
                    // jxshFlag is cleared in both payInfo and the parameters.
                    payInfo.setJxshFlag("");
                    addParmasValues("jxshFlag","");
                    mSettings.edit().putString("customOrder", params.getString("orderRemark")).commit();
                    // 创建一个消息实体，说明是请求下单的消息
                    requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "RequestOrder.Req");
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        super.onResponse(jsonObject);
        try {
            if (this.jsonObject.getString("code").equals("0000")) {
                // This class shares the "RequestOrder.Req" tag with RequestOrder; a successful
                // reply returns the full JSON string and starts no activity.
                if(requestUtils.getTag().equals("RequestOrder.Req")){

                    if(callBackMsg != null){
                        callBackMsg.callBackSuccess(this.jsonObject.toString(), "RequestOrder");
                    }

                }
            }else{
                if(callBackMsg != null){
                    // An error passes msg, or "0090" when msg is absent, to the one-argument
                    // callBackSuccess; a JSONException is only printed.
                    callBackMsg.callBackSuccess(this.jsonObject.has("msg") ? this.jsonObject.getString("msg") : "0090");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
