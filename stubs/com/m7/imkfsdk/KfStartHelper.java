// Plain stand-in for 7moor's KfStartHelper (com.m7.imkfsdk), which opens the customer service chat: no chat service is
// here, so it opens nothing and logs the request.
package com.m7.imkfsdk;

import android.app.Activity;
import android.util.Log;

public class KfStartHelper {
    private final Activity activity;

    public KfStartHelper(Activity activity) {
        this.activity = activity;
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        Log.i("KfStartHelper", "chat not opened (no chat service): " + activity.getLocalClassName()
                + " access id " + accessId + ", user " + userName + " (" + userId + ")");
    }
}
