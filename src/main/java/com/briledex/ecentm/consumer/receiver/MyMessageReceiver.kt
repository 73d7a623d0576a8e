/*
 * Handles push SDK callbacks as a MessageReceiver subclass; every callback except onMessage only
 * writes its arguments to LoggerPrinter. onMessage parses the message content with Gson into a
 * NotificationBean and then makes one choice: a toView of "catering-profit" hands the bean's body
 * to AppManager.speechString, and any other value passes the whole message to
 * NotificationUtils.showMyNotification. jxContent is a fallback parser that keeps the raw text as
 * the body and stamps the current time. No state is kept between callbacks, so they can arrive in
 * any order.
 */
package com.briledex.ecentm.consumer.receiver

import android.content.Context
import android.text.TextUtils
import com.alibaba.sdk.android.push.MessageReceiver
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
 * 类说明：推送消息处理接收器
 * @see #onNotification(android.content.Context, String, String, java.util.Map) 通知推送回调
 * @see #onMessage(android.content.Context, com.alibaba.sdk.android.push.notification.CPushMessage) 消息推送回调
 * @see #onNotificationOpened(android.content.Context, String, String, String) 从通知栏打开通知的扩展处理
 * @see #onNotificationRemoved(android.content.Context, String) 通知删除回调
 */
@Suppress("DEPRECATION", "OverridingDeprecatedMember")
class MyMessageReceiver : MessageReceiver() {

    /**
     * 通知接收 && 自定义消息接收
     *
     * @param context    上下文
     * @param title      标题
     * @param summary    内容
     * @param extraMap   extraMap
     *
     */
    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?) {
        // extraMap holds the custom key/value pairs; each pair gets its own log line, and a null
        // map gets a single placeholder line instead.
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
        // Runs while the app is in the foreground; openType, openActivity and openUrl are only
        // logged, so nothing here opens the target.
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
        // Each field is read with ?., so a null message logs "null" values rather than failing.
        LoggerPrinter.e("onMessage 收到一条推送消息 ：" +
                "messageId:" + cPushMessage?.messageId
                + ", " + "appId:" + cPushMessage?.appId
                + ", title:" + cPushMessage?.title
                + ", " + "content: " + cPushMessage?.content
                + ", traceInfo:" + cPushMessage?.traceInfo
                + ", " + "Context对象：" + context)
        //解析content后使用
        val gson = Gson()
        // Gson returns null for null content, which the elvis turns into an empty bean; malformed
        // JSON throws and also yields an empty bean, so the routing below always has a non-null
        // bean.
        val notificationBean = try {
            gson.fromJson(cPushMessage?.content, NotificationBean::class.java)?: NotificationBean()
        } catch (e: Exception) {
            NotificationBean()
        }
        // Only an exact match on toView takes this branch; every other value shows a notification
        // instead.
        if (notificationBean.toView=="catering-profit") {
            // A null or empty body skips the call, and no notification is shown either, so such a
            // message has no visible result.
            if (!TextUtils.isEmpty(notificationBean.body)){
                // The application-wide AppManager instance is passed as the context argument in
                // place of the receiver's context; the !! is covered by the isEmpty check just
                // above.
                AppManager.getInstance().speechString(AppManager.getInstance(), notificationBean.body!!)
            }

        }else{
            // The raw CPushMessage is forwarded rather than the parsed bean, so NotificationUtils
            // works from the original message.
            NotificationUtils.showMyNotification(context, cPushMessage)
        }



    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    override fun onNotificationOpened(context: Context?,title: String?,summary: String?,extraMap: String?) {
        // Here extraMap arrives as a single String, unlike the Map in onNotification, and is
        // logged as it is.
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
        // Two fallbacks apply: a parsed bean with no body takes the raw input as its body plus the
        // current time, and input that Gson cannot parse becomes a bean built from the raw string
        // and the time.
        try {
            // An empty string also makes Gson return null, so it becomes an empty bean whose body
            // is then set to that empty text.
            var p = Gson().fromJson(string,NotificationBean::class.java)?: NotificationBean()
            if (p?.body==null){
                p.body = string
                // The pattern yyyy-MM-dd HH:mm:ss under Locale.CHINA gives a 19-character local
                // timestamp.
                p.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
            }

            return p
        } catch (e: Exception) {
            return  NotificationBean(string, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()))
        }

    }

}
