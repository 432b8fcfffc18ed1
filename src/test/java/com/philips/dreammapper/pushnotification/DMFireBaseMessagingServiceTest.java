/*
 * Hands data messages straight to the messaging service's onMessageReceived and then inspects what
 * the notification manager holds. One test checks the text, title, channel importance and tap
 * intent of the posted notification. The other checks that a message with no usable default entry
 * posts nothing.
 */
package com.philips.dreammapper.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.philips.dreammapper.AppTestCase;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages from Firebase, shown as notifications that open the app.
 */
public class DMFireBaseMessagingServiceTest extends AppTestCase {

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the service through Robolectric so it has a context, then gives it a message whose
     * data holds exactly one key and text.
     */
    private void receive(String key, String text) {
        Robolectric.setupService(DMFireBaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("dm@fcm.test").addData(key, text).build());
    }

    @Test
    public void showsTheMessageAsANotificationThatOpensTheSplashScreen() {
        receive("default", "Time to check your mask");

        // get(0) is the first notification posted; the message text becomes its body.
        Notification notification = shadowOf(manager()).getAllNotifications().get(0);
        assertEquals("Time to check your mask", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("SleepMapper", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // After the message, the DreamMapper channel exists and has high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager().getNotificationChannel("DreamMapper").getImportance());
        // The pending intent's saved intent shows where a tap leads: the splash screen, flagged as
        // launched from a notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("com.philips.sleepmapper.activity.LaunchedFromRemoteNotification", false));
    }

    @Test
    public void ignoresADataMessageWithoutText() {
        // Neither a message keyed other nor an empty default text posts anything; size counts
        // every notification the manager holds.
        receive("other", "Time to check your mask");
        receive("default", "");

        assertEquals(0, shadowOf(manager()).size());
    }
}
