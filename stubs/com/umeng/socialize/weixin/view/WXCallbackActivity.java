// Plain stand-in for UMeng's WXCallbackActivity (com.umeng.socialize.weixin.view), the WeChat callback screen: with no
// WeChat app nothing comes back through it, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
