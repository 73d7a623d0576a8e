/*
 * Entry activity that inherits all of its behavior from the Umeng socialize library's
 * WXCallbackActivity and adds nothing of its own.
 */
package com.briledex.ecentm.consumer.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
