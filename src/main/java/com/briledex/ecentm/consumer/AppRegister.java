/*
 * Registers this app with the WeChat SDK under the app id from AppManager whenever this receiver
 * gets a broadcast.
 */
package com.briledex.ecentm.consumer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    private final static String TAG = "AppRegister";

    @Override
    public void onReceive(Context context, Intent intent) {
        // No app id is given at creation; the registerApp call below supplies it.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        Log.e("AppRegister", "onReceive启动了");
        api.registerApp(AppManager.getWX_AppID());
    }
}
