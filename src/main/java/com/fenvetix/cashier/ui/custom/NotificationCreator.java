/*
 * Posts auto-cancelling status-bar notifications on the "fenvetix_cashier" channel through one
 * shared instance. Both createNotification methods build through builder and post through notify,
 * which registers the channel first on Android O and later.
 */
package com.fenvetix.cashier.ui.custom;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The SDK's reminders in the status bar.
 */
public class NotificationCreator {
    private static final NotificationCreator instance = new NotificationCreator();
    private static final String CHANNEL = "fenvetix_cashier";

    public static NotificationCreator getInstance() {
        return instance;
    }

    public void createNotification(Context context, String ticker, int icon, String title, String content) {
        // The ticker's hash is the id, so posting the same ticker again replaces the earlier
        // notification; a null ticker throws NullPointerException.
        notify(context, ticker.hashCode(), builder(context, ticker, icon, title, content));
    }

    /**
     * Tapping it opens target.
     */
    public void createNotification(Context context, Class<?> target, String ticker, int icon,
            String title, String content, int id) {
        // id is both the request code and the notification id; FLAG_UPDATE_CURRENT makes a repeat
        // with the same id and target reuse the pending intent with the new Intent, and NEW_TASK
        // lets it start an activity from outside one.
        PendingIntent intent = PendingIntent.getActivity(context, id,
                new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notify(context, id, builder(context, ticker, icon, title, content).setContentIntent(intent));
    }

    private NotificationCompat.Builder builder(Context context, String ticker, int icon, String title,
            String content) {
        return new NotificationCompat.Builder(context, CHANNEL).setTicker(ticker).setSmallIcon(icon)
                .setContentTitle(title).setContentText(content).setAutoCancel(true);
    }

    private void notify(Context context, int id, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id exists only updates its name, so this can run on every
            // post; "PayDesk" is the name shown in the system settings.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "PayDesk",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, builder.build());
    }
}
