package com.briledex.ecentm.consumer.ivt.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * function 微信回调页面
 */
public class WXEntryActivity extends WXCallbackActivity {

}
