// Plain stand-in for Aliyun push's CloudPushService (com.alibaba.sdk.android.push): opens no push channel; the device
// id is made once per process.
package com.alibaba.sdk.android.push;

import java.util.UUID;

public class CloudPushService {
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");

    public String getDeviceId() {
        return deviceId;
    }
}
