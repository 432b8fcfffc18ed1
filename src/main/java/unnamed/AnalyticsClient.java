/*
 * Provides one process-wide event logger that forwards analytics events and user properties to a
 * measurement SDK object. getInstance creates the single instance lazily with double-checked
 * locking. When the app's e() call returns true, it first subscribes to an event bus and puts a
 * data-collection flag into the creation bundle. logEvent and setUserProperty each run a chain of
 * static checks and return silently when any check fails, so callers get no error for rejected
 * input.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.measurement.zzag;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseApp;

import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsClient implements EventLogger {
    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully built
     * instance published by another thread.
     */
    private static volatile EventLogger instance;
    /**
     * Every accepted event and user property is forwarded to this object, which is set once in the
     * constructor.
     */
    @VisibleForTesting
    private final AppMeasurementSdk measurementSdk;

    private AnalyticsClient(AppMeasurementSdk sdk) {
        Preconditions.checkNotNull(sdk);
        this.measurementSdk = sdk;
        new ConcurrentHashMap();
    }

    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK"})
    @KeepForSdk
    public static EventLogger getInstance(FirebaseApp firebaseApp, Context context, EventBus eventBus) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(eventBus);
        // The application context must also be non-null, although the instance is created from the
        // context passed in.
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsClient.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    // Sized for the single key added below; the bundle stays empty when e() is
                    // false.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.e()) {
                        // Follow later changes of the data collection default.
                        eventBus.subscribe(com.google.firebase.a.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.a) event.a()).a;
                            synchronized (AnalyticsClient.class) {
                                ((AnalyticsClient) instance).measurementSdk.a(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsClient(zzag.a(context, null, null, null, bundle).a());
                }
            }
        }
        return instance;
    }

    @Override
    @KeepForSdk
    public void logEvent(@NonNull String analyticName, @NonNull String eventName, Bundle params) {
        // A null params becomes an empty Bundle, so the checks and the SDK always receive a
        // bundle.
        if (params == null) {
            params = new Bundle();
        }
        // The three checks run in order, and the first one that returns false ends the call with
        // nothing logged.
        if (!com.google.firebase.analytics.connector.internal.a.a(analyticName)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.a.a(eventName, params)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.a.a(analyticName, eventName, params)) {
            return;
        }
        // b runs on params only after every check has passed, and the SDK then receives the bundle
        // as b left it.
        com.google.firebase.analytics.connector.internal.a.b(analyticName, eventName, params);
        this.measurementSdk.logEvent(analyticName, eventName, params);
    }

    @Override
    @KeepForSdk
    public void setUserProperty(@NonNull String analyticName, @NonNull String fileName, Object data) {
        // User properties go through two checks; if either fails, the property is dropped
        // silently.
        if (!com.google.firebase.analytics.connector.internal.a.a(analyticName)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.a.a(analyticName, fileName)) {
            return;
        }
        this.measurementSdk.setUserProperty(analyticName, fileName, data);
    }
}
