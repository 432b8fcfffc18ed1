package com.philips.dreammapper.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.philips.dreammapper.R;

public class NotificationHelper {
    /**
     * Generates a id for the notification.
     *
     * @return returns the thread time in milliseconds as integer.
     */
    public static int generateNotificationId() {
        // Uses thread CPU time cast to int, so two notifications can receive the same id and the
        // later one replaces the earlier.
        return (int) SystemClock.currentThreadTimeMillis();
    }

    /**
     * Show a notification on the notifications bar.
     *
     * @param context Current context.
     * @param message Message to be displayed in the notification.
     * @param intent  The intent to open a activity on when clicking the notification.
     */
    public static void showNotification(Context context, String message, Intent intent) {
        Object manager = context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            NotificationManager notificationManager = (NotificationManager) manager;
            // Channels exist only from Android O on; creating a channel that already exists is
            // harmless, so this runs each time.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("DreamMapper",
                        "DreamMapper", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification mNotification = new NotificationCompat.Builder(context.getApplicationContext(), "DreamMapper")
                    .setSmallIcon(R.drawable.status_bar_icon)
                    .setContentTitle(context.getResources().getString(R.string.app_name_default))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
            notificationManager.notify(generateNotificationId(), mNotification);
        }
    }
}
