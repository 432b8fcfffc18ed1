package com.philips.dreammapper.application;

import android.app.Application;
import android.content.Context;

import com.philips.dreammapper.device.DeviceInfoJsonResponse;

/**
 * The application: holds the application context for the classes that have none, and the last
 * device-info reply from the server.
 */
public class DreamMapperApp extends Application {

    private static DreamMapperApp instance;
    private static DeviceInfoJsonResponse deviceInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext depends on this assignment; if it is called before this runs, the null
        // instance throws a NullPointerException.
        instance = this;
    }

    public static DreamMapperApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static void setDeviceInfo(DeviceInfoJsonResponse info) {
        deviceInfo = info;
    }

    /**
     * The devices of the signed-in user, as the server last reported them.
     */
    public static DeviceInfoJsonResponse getCurrentUser() {
        // Null until setDeviceInfo is first called.
        return deviceInfo;
    }
}
