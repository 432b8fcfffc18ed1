package com.philips.dreammapper.connectionscheduler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * This class is ForegroundServiceChecker for synchronizing.
 */
public class ForegroundServiceChecker {

    /**
     * Check weather service is foreground or not
     * @param serviceClass Service Type
     * @param context context
     * @return true below Android O or if the service runs in foreground
     */
    public static boolean isForeground(Class<?> serviceClass, Context context) {

        // Below O there is no foreground-service rule, so this always reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }

        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager
                    .getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo rsi : runningServiceInfos) {
                if (rsi != null) {
                    // Matches on the fully qualified class name. Only a match that is running in
                    // the foreground returns true.
                    if (serviceClass.getName().equals(rsi.service.getClassName())) {
                        if (rsi.foreground) {
                            return true;
                        }
                    }
                }
            }
        }

        // Also the result when no ActivityManager is available.
        return false;
    }
}
