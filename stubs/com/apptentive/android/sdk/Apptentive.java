/*
 * Stand-in for the Apptentive SDK (com.apptentive.android.sdk.Apptentive), which is not served:
 * only the calls the app makes, kept in memory so that a caller can read them back.
 */
package com.apptentive.android.sdk;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Apptentive {

    private static Application application;
    private static String apptentiveKey;
    private static String apptentiveSignature;
    private static final List<String> engagedEvents = new ArrayList<>();

    public static synchronized void register(Application app, String key, String signature) {
        application = app;
        apptentiveKey = key;
        apptentiveSignature = signature;
    }

    public static synchronized void engage(Context context, String event) {
        engagedEvents.add(event);
    }

    public static synchronized Application getApplication() {
        return application;
    }

    public static synchronized String getApptentiveKey() {
        return apptentiveKey;
    }

    public static synchronized String getApptentiveSignature() {
        return apptentiveSignature;
    }

    /**
     * The events engaged so far, oldest first.
     */
    public static synchronized List<String> getEngagedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(engagedEvents));
    }

    /**
     * Forgets the registration and the engaged events.
     */
    public static synchronized void reset() {
        application = null;
        apptentiveKey = null;
        apptentiveSignature = null;
        engagedEvents.clear();
    }
}
