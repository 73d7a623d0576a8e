// Plain stand-in for Aliyun push's CloudPushService (com.alibaba.sdk.android.push): opens no push channel; the device
// id is made once per process, and a registration after PushServiceFactory.init succeeds with it.
package com.alibaba.sdk.android.push;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.UUID;

public class CloudPushService {
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");

    public String getDeviceId() {
        return deviceId;
    }

    public void register(Context context, CommonCallback callback) {
        if (PushServiceFactory.initialised()) {
            callback.onSuccess(deviceId);
        } else {
            callback.onFailed("init", "PushServiceFactory.init was not called");
        }
    }
}
