/*
 * Reports network connectivity as the ConnectivityManager's active network being connected.
 * isAvailable and isOnline give the same answer; isOnline uses the application context.
 */
package com.philips.dreammapper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.philips.dreammapper.application.DreamMapperApp;

/**
 * Whether the phone has a network connection.
 */
public class NetworkStatus {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline, so the method
        // returns false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isOnline() {
        return isConnected(DreamMapperApp.getAppContext());
    }
}
