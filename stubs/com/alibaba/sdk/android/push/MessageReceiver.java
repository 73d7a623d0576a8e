// Plain stand-in for Aliyun push's MessageReceiver (com.alibaba.sdk.android.push): no push channel is opened; a
// broadcast it receives is turned into the callbacks the app overrides (MessageHandler tells the intent's form).
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MessageReceiver extends BroadcastReceiver implements MessageHandler {
    @Override
    public void onReceive(Context context, Intent intent) {
        MessageHandler.dispatch(this, context, intent);
    }
}
