/*
 * Receives Firebase push messages and turns each one that carries text into a local notification
 * that opens SplashScreenActivity. The text comes from the "default" entry of the data map when
 * that map is non-empty, otherwise from the notification body. NotificationHelper then shows the
 * text with an intent marked by a boolean extra as launched from a remote notification.
 */
package com.philips.dreammapper.pushnotification;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.NotificationHelper;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import java.util.Map;

/**
 * Service for handling push notifications
 */
public class DMFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = DMFireBaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.logDebug(TAG, "onMessageReceived called " + System.currentTimeMillis());
        String notificationMessage = null;

        // A null data map ends handling at once, while an empty one falls through to the
        // notification body check.
        if (remoteMessage == null || remoteMessage.getData() == null) {
            return;
        } else if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Map<String, String> messageMap = remoteMessage.getData();
            if (messageMap != null) {
                Logger.logDebug(TAG, "Notification remote msg : " + messageMap.toString());
                if (messageMap.containsKey("default")) {
                    notificationMessage = messageMap.get("default");
                }
            }
        } else if (remoteMessage.getNotification() != null) {
            if (!TextUtils.isEmpty(remoteMessage.getNotification().getBody())) {
                notificationMessage = remoteMessage.getNotification().getBody();
            }
        }

        Logger.logDebug(TAG, "Notification msg : " + notificationMessage);
        // Null or empty text means no notification is shown, and only the closing log line runs.
        if (!TextUtils.isEmpty(notificationMessage)) {

            // Create an Intent for the activity you want to start
            Intent resultIntent = new Intent(DreamMapperApp.getAppContext(), SplashScreenActivity.class);
            resultIntent.putExtra("com.philips.sleepmapper.activity.LaunchedFromRemoteNotification", true);

            NotificationHelper.showNotification(DreamMapperApp.getAppContext(), notificationMessage, resultIntent);
        }

        Logger.logDebug(TAG, "---------- End OF onMessageReceived ----------");
    }
}
