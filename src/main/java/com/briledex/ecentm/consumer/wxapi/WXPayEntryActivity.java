/*
 * Receives payment results from the WeChat open SDK and passes them to the callback currently
 * registered with PayManager. onCreate shows a result layout, creates the IWXAPI with the app's ID
 * and hands the launching intent to handleIntent, which dispatches to onReq or onResp. onNewIntent
 * does the same when the activity is reused for a later intent. onResp maps the response code to
 * paySuccess or payFailure and then closes the activity; tapping the root view also closes it.
 */
package com.briledex.ecentm.consumer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.briledex.ecentm.consumer.AppManager;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.core.pay.contract.PayManager;
import com.briledex.ecentm.consumer.model.api.ErrorRsps;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    private IWXAPI api;
    private  View view;
    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: WXPayEntryActivity 开始了");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        api =  WXAPIFactory.createWXAPI(this, AppManager.getWX_AppID());
        api.handleIntent(getIntent(), this);
        view = findViewById(com.m7.imkfsdk.R.id.root_layout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: WXPayEntryActivity 开始了");
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: WXPayEntryActivity===新消息");
        // setIntent makes later getIntent() calls return this intent instead of the one that first
        // launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(TAG, "onResp: 开始了回调");
        Log.e(TAG, "onResp: " + baseResp.errCode + "=====" + baseResp.errStr + "====" + baseResp.getType()+"====="+baseResp.checkArgs());
        // The callback is read once per response; if none is registered, the result is only logged
        // and the activity still finishes.
        PayManager.PayCallBack callBack = PayManager.INSTANCE.getCallBack();
        // Responses of any other type skip the callback entirely.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.e(TAG, "onPayFinish,errCode=" + baseResp.errCode);
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //用户取消
                    if(callBack != null){
                        callBack.payFailure(new ErrorRsps("取消支付"));
                    }
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    //成功
                    if(callBack != null){
                        callBack.paySuccess();
                    }
                    break;
                // Any code other than user-cancel or OK is reported as a generic payment failure.
                default:
                    //失败
                    if(callBack != null){
                        callBack.payFailure(new ErrorRsps("支付失败"));
                    }
            }
        }
        // Runs for every response type, so the activity never stays open after a response is
        // handled.
        finish();
    }
}
