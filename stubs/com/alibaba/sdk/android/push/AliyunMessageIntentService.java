// Plain stand-in for Aliyun push's AliyunMessageIntentService (com.alibaba.sdk.android.push): no push channel is
// opened; an intent it is started with is turned into the callbacks the app overrides (MessageHandler tells its form).
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Intent;

public abstract class AliyunMessageIntentService extends IntentService implements MessageHandler {
    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            MessageHandler.dispatch(this, this, intent);
        }
    }
}
