package com.briledex.ecentm.consumer.utils

import android.content.Context
import android.support.v4.app.NotificationManagerCompat

object NotificationsUtils {

    /**
     * Whether the user lets this app post notifications.
     */
    fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
