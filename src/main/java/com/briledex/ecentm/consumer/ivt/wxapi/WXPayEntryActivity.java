/*
 * Receives WeChat Open SDK responses and passes the result of a pay command to the callback held
 * by PayManager. onCreate builds an IWXAPI from the app id supplied by AppManager and gives it the
 * launching intent. onNewIntent does the same for intents that reach an instance already running,
 * so it relies on api having been set in onCreate. onResp turns the response code into paySuccess
 * or payFailure and then closes the page. A tap on the root layout also closes it.
 */
package com.briledex.ecentm.consumer.ivt.wxapi;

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
    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: WXPayEntryActivity 开始了");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, AppManager.getWX_AppID());
        // handleIntent calls back into onReq or onResp on this handler for the intent it is given.
        api.handleIntent(getIntent(), this);

        view=findViewById(R.id.root_layout);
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
        // setIntent makes later getIntent calls return the newest intent instead of the one that
        // first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(TAG, "onResp: 开始了回调");
        Log.e(TAG, "onResp: " + baseResp.errCode + "=====" + baseResp.errStr + "====" + baseResp.getType() + "=====" + baseResp.checkArgs());
        // The callback is read once and may be null, so each branch checks it before calling it.
        PayManager.PayCallBack callBack = PayManager.INSTANCE.getCallBack();

        // Responses of any other type skip the callback but still reach finish() below.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.e(TAG, "onPayFinish,errCode=" + baseResp.errCode);
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    if (callBack != null)
                        callBack.paySuccess();
                    break;
                // A user cancel is reported as a failure with a cancel message; any other code
                // except ERR_OK falls through to default.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (callBack != null)
                        callBack.payFailure(new ErrorRsps("取消支付"));
                    break;
                default:
                    if (callBack != null)
                        callBack.payFailure(new ErrorRsps("支付失败"));
                    break;
            }
        }
        // finish runs for every response, so the page closes right after the callback has been
        // told the outcome.
        finish();
    }
}
