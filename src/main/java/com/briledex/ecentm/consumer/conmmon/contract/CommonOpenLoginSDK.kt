package com.briledex.ecentm.consumer.conmmon.contract

import android.app.Activity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Third-party sign-in through UMeng: the listener receives the platform's user info (openid and
 * the like) in onComplete.
 */
object CommonOpenLoginSDK {

    fun umWxLogin(activity: Activity, listener: UMAuthListener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, listener)
    }

    fun umQQlogin(activity: Activity, listener: UMAuthListener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, listener)
    }
}
