// Plain stand-in for Aliyun push's PushServiceFactory (com.alibaba.sdk.android.push.noonesdk): hands out the one
// CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService service = new CloudPushService();

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
