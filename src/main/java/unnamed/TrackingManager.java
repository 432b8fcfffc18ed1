package unnamed;

import android.content.Context;

import com.adobe.mobile.Config;
import com.philips.dreammapper.fragment.debug.PreferencesStore;

/**
 * Starts analytics once per process: restores the stored analytics consent (CookiesAnalytics),
 * prepares the tag senders and gives Adobe Mobile its context.
 */
public class TrackingManager {

    private static final TrackingManager instance = new TrackingManager();

    private boolean initialized;

    public static TrackingManager getInstance() {
        return instance;
    }

    /**
     * Called as each activity is created or started; only the first call does the work. Later
     * consent changes reach the tracker from PatientConsentRequest.
     */
    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before the work, so a failure below still counts as the one
        // initialization.
        initialized = true;
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The tracker is switched on or off from the stored consent before anything is flushed.
        tracker.setEnabled(new PreferencesStore(context).isAppTaggingStatus());
        tracker.flushAll();
        // After flushAll, which hands Adobe its config file: Adobe reads that on its first use.
        Config.setContext(context);
    }
}
