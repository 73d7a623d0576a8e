/*
 * Handles push SDK callbacks inside an AliyunMessageIntentService; every callback except onMessage
 * only logs its arguments. onMessage parses the content into a NotificationBean and falls back to
 * jxContent when Gson throws. It then routes on toView: three listed values send a non-empty body
 * to AppManager.speechString, and any other value shows a notification built from the raw
 * CPushMessage. jxContent keeps no state, so each message is handled on its own.
 */
package com.briledex.ecentm.consumer.service

import android.content.Context
import android.text.TextUtils
import com.alibaba.sdk.android.push.AliyunMessageIntentService
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.conmmon.contract.NotificationUtils
import com.briledex.ecentm.consumer.model.api.NotificationBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 描述:消息服务类
 */
class MyMessageIntentService : AliyunMessageIntentService() {

    /**
     * 接收推送通知
     */
    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?) {
        // Each custom key/value pair is logged separately; a null map logs a single placeholder
        // line.
        if (extraMap != null) {
            for ((key, value) in extraMap) {
                LoggerPrinter.e("@Get diy param : Key=" + key + " , Value=" + value)
            }
        } else {
            LoggerPrinter.e("@收到通知 && 自定义消息为空")
        }
        LoggerPrinter.e("onNotification 收到一条推送通知：title: " + title
                + ", summary:" + summary + ", extraMap: " + extraMap)
    }

    /**
     * 处于应用前台的通知到达回调
     *
     */
    override fun onNotificationReceivedInApp(
            context: Context?,
            title: String?,
            summary: String?,
            extraMap: MutableMap<String, String>?,
            openType: Int,
            openActivity: String?,
            openUrl: String?) {
        // Runs while the app is in the foreground; the open target fields are only logged, never
        // acted on.
        LoggerPrinter.e("onNotificationReceivedInApp ：应用处于前台时通知到达回调。  "
                + ": " + title
                + " : " + summary
                + "  " + extraMap
                + " : " + openType
                + " : " + openActivity
                + " : " + openUrl)
    }

    /**
     * 消息接收
     */
    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {

        // Safe calls let a null message log "null" fields instead of failing.
        LoggerPrinter.e("onMessage 收到一条推送消息 ：" +
                "messageId:" + cPushMessage?.messageId
                + ", " + "appId:" + cPushMessage?.appId
                + ", title:" + cPushMessage?.title
                + ", " + "content: " + cPushMessage?.content
                + ", traceInfo:" + cPushMessage?.traceInfo
                + ", " + "Context对象：" + context)
        //解析content后使用
        val gson = Gson()
        // Null content makes Gson return null, which becomes an empty bean. Malformed content
        // throws, and jxContent then retries the same parse, lands in its own catch, and returns a
        // bean made from the raw text and the current time; null content reaches it as "".
        var notificationBean = try {
            gson.fromJson(cPushMessage?.content, NotificationBean::class.java)?: NotificationBean()
        } catch (e: Exception) {
            jxContent(cPushMessage?.content ?: "")
        }

        // Routing is by exact string match, and here three values reach speechString, where
        // MyMessageReceiver uses only "catering-profit".
        when(notificationBean.toView){
            "catering-profit","qr-profit","shop-profit"-> {
                // A null or empty body does nothing at all: there is no spoken string and no
                // notification.
                if ((!TextUtils.isEmpty(notificationBean.body))) {
                    AppManager.getInstance().speechString(AppManager.getInstance(), notificationBean.body!!)
                }
            }
            else -> {
                // The original CPushMessage is passed on, not the parsed bean.
                NotificationUtils.showMyNotification(context, cPushMessage)
            }
        }
    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        // extraMap is a single String in this callback and is logged unchanged.
        LoggerPrinter.e("onNotificationOpened 从通知栏打开通知的扩展处理 ：  "
                + ": " + title
                + " : " + summary
                + " : " + extraMap)
    }

    /**
     * 通知删除回调
     */
    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        LoggerPrinter.e("onNotificationRemoved 通知删除回调： ${messageId!!}")
    }

    /**
     * 无动作通知点击回调。当在后台或阿里云推送SDK不处理的回调
     */
    override fun onNotificationClickedWithNoAction(context: Context?, title: String?,
                                                   summary: String?, extraMap: String?) {
        LoggerPrinter.e("onNotificationClickedWithNoAction 动作通知点击回调。  "
                + ": " + title
                + " : " + summary
                + " : " + extraMap)
    }

    /**
     * 解析推送内容为 NotificationBean，无法解析时以原文作为 body
     */
    private fun jxContent(string: String): NotificationBean {
        try {
            // Blank input makes Gson return null, so an empty bean is used and then gets the blank
            // text as its body.
            var p = Gson().fromJson(string,NotificationBean::class.java)?: NotificationBean()
            if (p?.body==null){
                p.body = string
                // The timestamp uses pattern yyyy-MM-dd HH:mm:ss with Locale.CHINA, which is 19
                // characters long.
                p.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
            }

            return p
        } catch (e: Exception) {
            // Reached when the text is not valid JSON; the two-argument constructor takes the raw
            // string and the formatted time.
            return  NotificationBean(string, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()))
        }

    }



}
