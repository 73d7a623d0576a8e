/*
 * Places a payment order. requestRemote checks the Bundle against the stored authorization flag,
 * the queried user, a PayType, and the phone, amount and remark fields. It then fills the shared
 * request parameters and sends them under the tag "RequestOrder.Req". Each failed check reports
 * one message through callBackMsg and stops the call. onResponse copies the returned order fields
 * into payInfo, reports success and opens CheckBlueDeviceActivity with that payInfo for a result,
 * so mContext must be an Activity; an error code or unreadable reply is reported instead.
 */
package cn.com.selledex.butt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.data.PayType;
import cn.com.selledex.sdk_libray.activity.CheckBlueDeviceActivity;
import cn.com.selledex.utils.MoneyEncoder;
import cn.com.selledex.utils.StringUtil;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单
 */
public class RequestOrder extends RemoteRequest {

    private String auxValue;
    private String logTag = RequestOrder.class.getName();

    public RequestOrder(Context context) {
        super(context);
    }

    @Override
    public void requestRemote(Bundle params) {
        // All further work sits in the else branch, so it runs only when check(params) returns
        // "0000".
        String checkResult = check(params);
        if (!checkResult.equals("0000")) {
        } else {
            // The checks run in a fixed order: the authorization flag from settings, then a
            // queried user, then the Bundle fields; the first failure reports and returns.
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

            // The PayType stored under "transType" later supplies merchantId, productId and
            // jxshFlag.
            PayType temp = (PayType) params.getSerializable("transType");



            if (temp == null && callBackMsg != null) {
                callBackMsg.callBackMessage("请选择交易类型");
                return;
            }

            if(StringUtil.isBlank(params.getString("toUserPhone"))) {
                if (callBackMsg != null) {
                    callBackMsg.callBackMessage("请输入手机号码");
                }
                return;
            }

            // The phone must be exactly 11 characters; a wrong length sends the code "0012"
            // followed by a readable message.
            if((params.getString("toUserPhone").length() != 11) && callBackMsg != null){
                callBackMsg.callBackMessage("0012");
                callBackMsg.callBackMessage("请输入正确的手机号码");
                return;
            }

            if(StringUtil.isBlank(params.getString("orderAmt"))) {
                if (callBackMsg != null) {
                    callBackMsg.callBackMessage("请输入交易金额");
                    return;
                }
            }
            else {
                // The bounds are in yuan and inclusive: "9.99" is rejected, "10" and "50000" pass,
                // and "50000.01" is rejected.
                if (Double.valueOf(params.getString("orderAmt")) < 10) {
                    if (callBackMsg != null) {
                        callBackMsg.callBackMessage("交易金额不能低于10元");
                    }
                    return;
                } else if (Double.valueOf(params.getString("orderAmt")) > 50000) {
                    if (callBackMsg != null) {
                        callBackMsg.callBackMessage("交易金额不能多于50000元");
                    }
                    return;
                }
            }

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

            // Both base-class checks must return "0000" before any parameter is added; otherwise
            // nothing is sent.
            if(checkAuthAndPhoe(params).equals("0000")){
                if (checkData(params).equals("0000")) {
                    // 初始化操作为下单
                    payInfo.setDoAction("RequestOrder");
                    addParmasValues("mobileNo", mSettings.getString("mobileNo", ""));
                    addParmasValues("merchantId",temp.getTypeValue());
                    addParmasValues("productId",temp.getPayValue());
                    // The amount passes through MoneyEncoder.yuan2Fen and then encodeToPost, so
                    // the posted value is not the raw yuan string checked above.
                    addParmasValues("orderAmt", MoneyEncoder
                            .encodeToPost(MoneyEncoder.yuan2Fen(params.getString("orderAmt"))));
                    // The recipient phone travels as orderDesc, while payTool and sdkType are
                    // fixed values.
                    addParmasValues("orderDesc", params.getString("toUserPhone"));
                    addParmasValues("orderRemark", params.getString("orderRemark"));
                    addParmasValues("payTool", "01");
                    addParmasValues("sdkType", "SDK");
                    payInfo.setJxshFlag(temp.getTag());
                    addParmasValues("jxshFlag",temp.getTag());
                    // The remark is saved as "customOrder" with commit(), which writes
                    // synchronously, before the request goes out.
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
            // super.onResponse runs first; this line reads the inherited this.jsonObject field,
            // not the parameter.
            if (this.jsonObject.getString("code").equals("0000")) {
                // Only a reply carrying the tag set by packagingData above is handled as an order
                // result.
                if(requestUtils.getTag().equals("RequestOrder.Req")){
                    JSONObject tempObject = this.jsonObject.getJSONObject("data");
                    // 将orderId保存到PayInfo中
                    payInfo.setMerchantId(tempObject.has("merchantId") ? tempObject.getString("merchantId") : "");
                    // A field missing from data becomes an empty string instead of throwing.
                    payInfo.setProductId(tempObject.has("productId") ? tempObject.getString("productId") : "");
                    payInfo.setOrderId(tempObject.has("orderId") ? tempObject.getString("orderId") : "");
                    payInfo.setMerchantName(tempObject.has("merchantName") ? tempObject.getString("merchantName") : "");
                    payInfo.setOrderAmt(tempObject.has("orderAmt") ? tempObject.getString("orderAmt") : "");
                    payInfo.setRealAmt(tempObject.has("realAmt") ? tempObject.getString("realAmt") : "");
                    // 返回成功的数据
                    if(callBackMsg != null){
                        callBackMsg.callBackSuccess("0000", "RequestOrder");
                    }
                    // mContext must be an Activity here or the cast throws ClassCastException, and
                    // the success callback has already fired by then.
                    Intent intent = new Intent(mContext,CheckBlueDeviceActivity.class);
                    // The device activity receives the payInfo just filled, under the key
                    // "payInfo", and is started with request code SdkWrap.PAY_REQUEST_CODE.
                    intent.putExtra("payInfo", payInfo);
                    ((Activity)mContext).startActivityForResult(intent, SdkWrap.PAY_REQUEST_CODE);
                }
            }else{
                if(callBackMsg != null){
                    // A code other than "0000" passes the server's msg, or "0090" when msg is
                    // absent, to the one-argument callBackSuccess.
                    callBackMsg.callBackSuccess(this.jsonObject.has("msg") ? this.jsonObject.getString("msg") : "0090");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing code or data field lands here and is reported as "0090".
            if(callBackMsg != null){
                callBackMsg.callBackSuccess("0090");
            }
        }
    }
}
