/*
 * Builds and posts system notifications for push messages, either as a plain big-text notification
 * or as a custom-layout one built from a CPushMessage. On the custom path, parseContent turns the
 * message JSON into a NotificationBean, saving it to the database when it has a body and a
 * parseable time. The bean's text fills a RemoteViews layout whose text color depends on the
 * default notification template's title color. A PendingIntent whose back stack depends on the
 * bean's toView is then attached. The NotificationManager is cached in a shared field on first
 * use, and on API 26+ the message channel is registered on every call.
 */
package com.briledex.ecentm.consumer.conmmon.contract

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView

import com.alibaba.sdk.android.push.notification.CPushMessage
import com.daotangbill.exlib.commons.utils.DateUtil
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.message.NewMsgListActivity
import com.briledex.ecentm.consumer.db.DBManager
import com.briledex.ecentm.consumer.model.api.NotificationBean
import com.briledex.ecentm.consumer.model.save.SaveMessage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

object NotificationUtils {


    private val TO_CONSUMER_REAL = "consumer-real"
    private val TO_CIRCLE_FAMILY = "circle-family"
    private val TO_LEVELUP_PROFIT = "levelup-profit"
    private val TO_CASHOUT_PROFIT = "cashout-profit"
    private val TO_ZHONGAN_PROFIT = "zhongan-profit"
    private val TO_CONSUME_PROFIT = "cashout-profit"

    /**
     * Filled from the first non-null Context passed to either show method and reused by both
     * afterwards.
     */
    private var manager: NotificationManager? = null

    /**
     * Shows a title and content notification expanded with BigTextStyle, and does nothing for a
     * null context. No content intent is set, so a tap only dismisses it through auto-cancel.
     */
    fun showBigNotification(context: Context?, title: String?, content: String?) {
        if (context == null) {
            return
        }
        val builder = NotificationCompat.Builder(context, C.Notify.MSG_CHANNEL_ID)
        if (manager == null) {
            manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        // From API 26 a notification is only shown on a registered channel, so the channel is
        // registered before posting. Registering an existing channel ID again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(C.Notify.MSG_CHANNEL_ID, C.Notify.MSG_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
            manager?.createNotificationChannel(notificationChannel)
        }
        builder.setAutoCancel(true)
        builder.setSmallIcon(R.mipmap.logo)
        builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.logo))
        builder.setTicker("e分钱")
        builder.setContentTitle(title)
        builder.setContentText(content)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(content).setSummaryText(title)
                .setBigContentTitle(title))
        // The ID is the current millis truncated to Int, so each call normally posts a separate
        // notification instead of replacing the previous one.
        manager?.notify(System.currentTimeMillis().toInt(), builder.build())
    }

    /**
     * Posts a push message using the notification_view layout as both the collapsed and the
     * expanded view. Body and time come from parseContent, which may also persist the message.
     * Every call uses the fixed MSG_NOTIFY_ID, so a new message replaces the one already shown.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun showMyNotification(context: Context?, cPushMessage: CPushMessage?) {
        if (context == null) {
            return
        }
        val bean = parseContent(cPushMessage)
        val body = bean.body
        val time = bean.time
        val builder: NotificationCompat.Builder
        builder = NotificationCompat.Builder(context, C.Notify.MSG_CHANNEL_ID)
        if (manager == null) {
            manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(C.Notify.MSG_CHANNEL_ID, C.Notify.MSG_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
            manager?.createNotificationChannel(notificationChannel)
        }
        builder.setAutoCancel(true)
        builder.setSmallIcon(R.mipmap.logo)
        builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.logo))
        val remoteViews = RemoteViews(context.packageName, R.layout.notification_view)
        remoteViews.setImageViewBitmap(R.id.notification_large_icon,
                BitmapFactory.decodeResource(context.resources, R.mipmap.logo))
        remoteViews.setTextViewText(R.id.notification_content, body)
        remoteViews.setTextViewText(R.id.notification_title, if (cPushMessage != null) cPushMessage.title else null)
        remoteViews.setTextViewText(R.id.notification_time, time)
        // White text is used when the system template's text color is far from black, which
        // indicates a dark notification background. Otherwise the text is black.
        if (NotificationUtils.isDarkNotificationTheme(context)) {
            remoteViews.setTextColor(R.id.notification_content, Color.WHITE)
            remoteViews.setTextColor(R.id.notification_title, Color.WHITE)
            remoteViews.setTextColor(R.id.notification_time, Color.WHITE)
        } else {
            remoteViews.setTextColor(R.id.notification_content, Color.BLACK)
            remoteViews.setTextColor(R.id.notification_title, Color.BLACK)
            remoteViews.setTextColor(R.id.notification_time, Color.BLACK)
        }
        builder.setChannelId(C.Notify.MSG_CHANNEL_ID)
        builder.setContent(remoteViews)
        builder.setContentText(body)
        builder.setContentTitle(if (cPushMessage != null) cPushMessage.title else null)
        val pendingIntent = getPendingIntent(context, bean)
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent)
        }
        val notification: Notification
        // Below API 24 the expanded layout is assigned to the built Notification's bigContentView
        // field. From API 24 it goes through the builder's setCustomBigContentView before build.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build()
                if (notification != null) {
                    notification.bigContentView = remoteViews
                }
            } else {
                notification = builder.build()
            }
        } else {
            builder.setCustomBigContentView(remoteViews)
            notification = builder.build()
        }
        // DEFAULT_ALL enables the default sound, vibration and lights for this notification.
        notification.defaults = Notification.DEFAULT_ALL
        manager?.notify(C.Notify.MSG_NOTIFY_ID, notification)
    }

    /**
     * Builds a PendingIntent that brings the app up through MainActivity as a launcher entry,
     * ignoring the bean.
     */
    private fun getLauncherPendingIntent(context: Context, bean: NotificationBean): PendingIntent {
        //第一个action指定了当前的合法性，第二个表示必须和第一行中的这个项目匹配,第三个设置启动时的标志
        val intent = Intent(context, MainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Wraps the stack from makeIntentStack into one PendingIntent. getActivities starts the
     * intents with the last one on top, so Back from the message list returns to MainActivity. The
     * top intent gets the launcher action, category and new-task flags. Request code 0 with
     * FLAG_UPDATE_CURRENT makes each new notification overwrite the extras of the previous pending
     * intent.
     */
    private fun getPendingIntent(context: Context, bean: NotificationBean): PendingIntent? {
        val intentArr = makeIntentStack(context, bean)
        if (intentArr != null) {
            intentArr.last()?.action = Intent.ACTION_MAIN
            intentArr.last()?.addCategory(Intent.CATEGORY_LAUNCHER)
            intentArr.last()?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            return PendingIntent.getActivities(context, 0, intentArr,
                    PendingIntent.FLAG_UPDATE_CURRENT)
        } else
            return null
    }

    /**
     * Chooses the back stack by toView. For "consumer-real", an empty string or null, the stack
     * holds only MainActivity in a fresh task. Any other value, for example "circle-family", puts
     * NewMsgListActivity with messageType 2 on top of MainActivity.
     */
    private fun makeIntentStack(context: Context, bean: NotificationBean?): Array<Intent> {
        val view = bean?.toView
        when (view) {
            TO_CONSUMER_REAL -> return arrayOf(Intent.makeRestartActivityTask(
                    ComponentName(context, MainActivity::class.java)))
            "" -> return arrayOf(Intent.makeRestartActivityTask(
                    ComponentName(context, MainActivity::class.java)))
            null -> return arrayOf(Intent.makeRestartActivityTask(
                    ComponentName(context, MainActivity::class.java)))
            else -> return arrayOf(Intent.makeRestartActivityTask(
                    ComponentName(context, MainActivity::class.java)),
                    Intent(context, NewMsgListActivity::class.java)
                            .putExtra("messageType", 2))

        }
    }

    /**
     * The template counts as dark when its text color is not close to black. For example, white
     * text has a distance of about 441 from black and so counts as dark.
     */
    private fun isDarkNotificationTheme(context: Context): Boolean {
        return !isSimilarColor(Color.BLACK, getNotificationColor(context))
    }


    /**
     * Builds a default NotificationCompat notification, inflates its content layout and reads the
     * text color of the android title view. If that view is absent, it falls back to findColor
     * over the whole tree. Any exception along the way yields black.
     */
    fun getNotificationColor(context: Context): Int {
        try {
            val notification = NotificationCompat.Builder(context).build()
            val contentView = notification.contentView
            val layoutId = contentView.layoutId
            val viewGroup = LayoutInflater.from(context).inflate(layoutId, null, false) as ViewGroup
            if (viewGroup.findViewById<View>(android.R.id.title) != null) {
                return (viewGroup.findViewById<View>(android.R.id.title) as TextView).currentTextColor
            }
            return findColor(viewGroup)
        } catch (e: Exception) {
        }

        return Color.BLACK
    }

    /**
     * Sets both alpha channels to 0xFF and compares the Euclidean RGB distance against 180. Black
     * against 0x808080 gives sqrt(3·128²) ≈ 221.7, so they are not similar. Black against 0x404040
     * gives about 110.9, so they are similar.
     */
    private fun isSimilarColor(baseColor: Int, color: Int): Boolean {
        val simpleBaseColor = baseColor or -0x1000000
        val simpleColor = color or -0x1000000
        val baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor)
        val baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor)
        val baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor)
        val value = Math.sqrt((baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue).toDouble())
        return value < 180.0
    }

    /**
     * Walks the nested ViewGroups breadth-first, using the list as a queue. It returns the color
     * of the last visited TextView whose color is not -1, which is opaque white as an ARGB int. If
     * no such TextView exists it returns 0.
     */
    private fun findColor(viewGroupSource: ViewGroup): Int {
        val viewTags = LinkedList<ViewGroup>()
        viewTags.add(viewGroupSource)
        var systemColor = 0
        while (viewTags.size > 0) {
            val viewGroup = viewTags.first
            for (i in 0 until viewGroup.childCount) {
                if (viewGroup.getChildAt(i) is ViewGroup) {
                    viewTags.add(viewGroup.getChildAt(i) as ViewGroup)
                } else if (viewGroup.getChildAt(i) is TextView) {
                    if ((viewGroup.getChildAt(i) as TextView).currentTextColor != -1) {
                        systemColor = (viewGroup.getChildAt(i) as TextView).currentTextColor
                    }
                }
            }
            // Removes the processed head. Children were appended at the tail, so groups are
            // visited level by level.
            viewTags.remove(viewGroup)
        }
        return systemColor
    }

    /**
     * Gson-decodes the push content into a NotificationBean. Without a body, the raw content
     * becomes the body and the current local HH:mm:ss becomes the time. With a body and a time
     * parseable as yyyy-MM-dd HH:mm:ss, the message is saved through DBManager with that time in
     * epoch millis. If the time does not parse, the bean is returned unsaved. Any exception, such
     * as malformed JSON, yields a bean built from the raw content and the current time.
     */
    private fun parseContent(cPushMessage: CPushMessage?): NotificationBean {
        try {
            val gson = Gson()
            val notificationBean = gson.fromJson(if (cPushMessage != null) cPushMessage.content else null,
                    NotificationBean::class.java)
            // Gson's fromJson returns null for null or empty input, so an empty bean is
            // substituted.
            val bean = notificationBean ?: NotificationBean()
            if (bean.body == null) {
                bean.body = if (cPushMessage != null) cPushMessage.content else null
                bean.time = SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(Date())
            } else {
                if (DateUtil.parseDate(bean.time, "yyyy-MM-dd HH:mm:ss") == null) {
                    return bean
                }
                val date = DateUtil.parseDate(bean.time, "yyyy-MM-dd HH:mm:ss")
                val time = date.time
                val message = SaveMessage(null, bean.mobile, bean.toView,
                        bean.pushType, bean.type, bean.name
                        , if (cPushMessage != null) cPushMessage.title else null, bean.body, bean.time, bean.bizId,
                        time, "0")
                val manager = DBManager.getInstance(AppManager.getInstance())
                manager.saveMessage(message)
            }
            return bean
        } catch (e: Exception) {
            return NotificationBean(if (cPushMessage != null) cPushMessage.content else null,
                    SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(Date()))
        }

    }
}
