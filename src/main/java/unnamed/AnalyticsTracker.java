package unnamed;

import android.util.Log;

/**
 *
 * Sends analytics tags to three tag senders while tracking is enabled.
 *
 * Use {@code getInstance()} instead of the default constructor to obtain the single instance.
 */
public class AnalyticsTracker implements EngagementHandler {

    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static AnalyticsTracker instance;

    private ApptentiveEventTracker firstTagSender;
    private UserSession secondTagSender;
    private AdobeEventTracker thirdTagSender;

    /**
     * Starts as false, so nothing is sent until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * All three senders are created together, so none of them is ever null.
     */
    private AnalyticsTracker() {
        firstTagSender = new ApptentiveEventTracker();
        secondTagSender = new UserSession();
        thirdTagSender = new AdobeEventTracker();
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Runs the preparation step of each of the three tag senders
     */
    public void flushAll() {
        // Runs regardless of the enabled flag.
        firstTagSender.register();
        secondTagSender.flush();
        thirdTagSender.setupAnalytics();
    }

    /**
     * Send only page visits.  All three tag managers will be informed
     */
    public void sendPageTag(final AnalyticsScreen analyticsEvent, final AnalyticsParams values) {
        // While tracking is disabled, tags are dropped rather than queued.
        if (enabled) {
            Log.d("sendPageTag", "sendPageTag: ====> " + analyticsEvent.getPageName());
            this.firstTagSender.engage(analyticsEvent, values);
            this.secondTagSender.track(analyticsEvent, values);
            this.thirdTagSender.trackPage(analyticsEvent, values);
        }
    }

    /**
     * The screens' name for sendPageTag.
     */
    public void trackEvent(final AnalyticsScreen analyticsEvent, final AnalyticsParams values) {
        sendPageTag(analyticsEvent, values);
    }

    /**
     * Send only to the second tagging system.
     */
    public void sendPageTagSecondary(final AnalyticsScreen analyticsEvent, final AnalyticsParams values) {
        // Unlike sendPageTag, this informs only the second sender.
        if (enabled) {
            this.secondTagSender.track(analyticsEvent, values);
        }
    }

    /**
     * Track user actions on the events; all three tag manager will be informed.
     */
    public void sendActionTag(final AnalyticsEvent analyticsEvent, final AnalyticsParams values) {
        if (enabled) {
            Log.d("sendPageTag", "sendActionTag: ====> " + analyticsEvent.getEventName());
            this.firstTagSender.engage(analyticsEvent, values);
            this.secondTagSender.track(analyticsEvent, values);
            this.thirdTagSender.trackAction(analyticsEvent, values);
        }
    }

    /**
     * Sends a feature event; all three tag managers will be informed.
     */
    public void sendEvent(final FeatureEvent featureEvent, final AnalyticsParams values) {
        // Feature events reach the third sender through its error tracking call.
        if (enabled) {
            this.firstTagSender.engage(featureEvent, values);
            this.secondTagSender.track(featureEvent, values);
            this.thirdTagSender.trackError(featureEvent, values);
        }
    }

    /**
     * @param enabled <code>true</code> for the tracking system to be enabled;
     * <code>false</code> otherwise.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The second tag sender, whose tags can be read back.
     */
    public UserSession getUserSession() {
        return secondTagSender;
    }
}
