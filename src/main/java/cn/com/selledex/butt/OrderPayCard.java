package cn.com.selledex.butt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.data.PayInfo;
import cn.com.selledex.utils.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷卡支付: sends the card data and password read for an order. The reply ends the signature
 * screen with result SdkWrap.PAY_RESULT_CODE and the reply JSON as extra SdkWrap.PAY_RESULT, which
 * P27Activity and CheckBlueDeviceActivity pass back to the caller.
 */
public class OrderPayCard extends RemoteRequest {

    public OrderPayCard(Context context, PayInfo payInfo) {
        super(context, payInfo);
    }

    @Override
    public void requestRemote(Bundle param) {
        if (!mSettings.getBoolean("isAuthorization", false)) {
            callBackMsg.callBackMessage("请先认证查询");
            return;
        }
        if (user == null) {
            callBackMsg.callBackMessage("请先进行用户信息查询");
            return;
        }
        payInfo.setDoAction("OrderPayCard");
        addParmasValues("mobileNo", mSettings.getString("mobileNo", ""));
        String[] keys = {"merchantId", "productId", "orderAmt", "orderId", "posType", "cardInfo", "cardPassword",
                "settlementType", "additionalInfo"};
        for (String key : keys) {
            addParmasValues(key, param.getString(key));
        }
        // The request carries the serial number the reader was given; later requests move on.
        requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, GlobalVariable.OrderPayCard);
        CryptoUtils.getInstance().setTransLogUpdate(true);
    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        if (!requestUtils.getTag().equals(GlobalVariable.OrderPayCard) || jsonObject == null) {
            return;
        }
        payResultObject = jsonObject;
        SdkWrap.resultObject = jsonObject;
        try {
            if (callBackMsg != null) {
                if (jsonObject.getString("code").equals("0000")) {
                    callBackMsg.callBackSuccess(jsonObject.toString(), "OrderPayCard");
                } else {
                    callBackMsg.callBackMessage(jsonObject.has("msg") ? jsonObject.getString("msg") : "0090");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra(SdkWrap.PAY_RESULT, jsonObject.toString());
        ((Activity) mContext).setResult(SdkWrap.PAY_RESULT_CODE, intent);
        ((Activity) mContext).finish();
    }
}
