// Plain stand-in for Aliyun push's PushServiceFactory (com.alibaba.sdk.android.push.noonesdk): readies and hands out
// the one CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService service = new CloudPushService();
    private static boolean initialised;

    public static void init(Context context) {
        initialised = true;
    }

    /** Whether init has run: CloudPushService.register fails before. */
    public static boolean initialised() {
        return initialised;
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
