/*
 * Sends analytics events through the Adobe Mobile library. The constructor loads the release or
 * debug config from the app's assets and sets the shared bundleId. trackPage, trackAction and
 * trackError each build a fresh context map, add the caller's params and call trackState or
 * trackAction, but only after a whitelist check by constant name. trackPage also keeps the
 * previous page name in PreferencesStore, which chains consecutive page tags. None of the
 * EngagementHandler defaults are overridden, so calls through those do nothing, and only the track
 * methods send.
 */
package unnamed;

import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.Environment;
import com.philips.dreammapper.utils.Logger;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sends page, action and error events with a shared context map; an event is sent only if its
 * constant name matches a local enum constant.
 */
public class AdobeEventTracker implements EngagementHandler {

    private static String bundleId;
    private PreferencesStore pageTracker;
    /**
     * A raw map that every track call replaces; it holds only the context of the latest event
     * sent.
     */
    private HashMap contextData;

    public AdobeEventTracker() {
        pageTracker = new PreferencesStore(DreamMapperApp.getAppContext());
        setupAnalytics();
    }

    private boolean isValidPage(String name) {

        // The comparison uses each constant's name(), not the screen string passed to the enum
        // constructor.
        for (PageEvent pageEvent : PageEvent.values()) {
            // StringUtils.equals compares null-safely, so a null name simply fails the check.
            if (org.apache.commons.lang3.StringUtils.equals(name, pageEvent.name())) {
                return true;
            }
        }
        return false;
    }

    private void updatePageName(String currentPageName) {
        // Stores the page name that was sent (for example "SleepScreen"), not the constant name.
        pageTracker.setPreviousPage(currentPageName);
        pageTracker.commitChanges();
    }

    public HashMap<String, Object> getContextData() {
        // Built new on each call, so one event's params never carry into the next.
        HashMap<String, Object> map = new HashMap<>();
        map.put("language", AppUtils.getDefaultLocaleString());
        map.put("timestamp", AppUtils.getNowTimestamp());
        map.put("bundleId", bundleId);
        map.put("appsId", pageTracker.getAppsId());
        map.put("userId", AppUtils.getUserUuid());
        return map;
    }

    public void setupAnalytics() {
        try {
            String configFileName;
            // The config file is chosen from AppConfig.environment, while bundleId below reads
            // Environment.currentStage; the two are read separately.
            if (AppConfig.environment.isRelease())
                configFileName = "ADBMobileConfig_Release.json";
            else
                configFileName = "ADBMobileConfig_Debug.json";
            // If the asset cannot be opened, the IOException skips the override and is only
            // logged, and construction still finishes.
            com.adobe.mobile.Config.overrideConfigStream(DreamMapperApp.getAppContext().getAssets().open(configFileName));
        } catch (IOException e) {
            Logger.logError("SM-Detail", "IOException in overriding configuration file for Adobe Site Catalyst in DMAnalyticsSiteCatalyst - setupAnalytics()", new Exception[0]);
        }
        // bundleId is static and reset on every construction, so all instances report the value
        // from the latest setup.
        bundleId = Environment.currentStage.isRelease() ? "Playstore" : "Developer";

    }

    private boolean isValidError(String name) {

        for (ErrorEvent errorEvent : ErrorEvent.values()) {
            if (org.apache.commons.lang3.StringUtils.equals(name, errorEvent.name())) {
                return true;
            }
        }
        return false;
    }

    public void trackPage(AnalyticsScreen analyticsEvent, AnalyticsParams analyticsParams) {

        // All nine AnalyticsScreen constants have a same-named PageEvent, so every page passes at
        // present; for example, DM_ANALYTICS_SLEEP_SCREEN is sent as state "SleepScreen".
        if (isValidPage(analyticsEvent.name())) {
            contextData = getContextData();
            // The previous page must be read before updatePageName overwrites it with the current
            // one.
            contextData.put("previousPagename", pageTracker.getPreviousPage());
            // Example: sending SleepScreen and then FeedScreen gives FeedScreen a previousPagename
            // of "SleepScreen".
            updatePageName(analyticsEvent.getPageName());
            // Caller params are added last, so they replace standard keys such as timestamp.
            if (analyticsParams != null)
                contextData.putAll(analyticsParams.getParams());
            com.adobe.mobile.Analytics.trackState(analyticsEvent.getPageName(), contextData);
            Logger.logDebug("DMAnalyticsSiteCatalyst", "sendPageTag ===> " + analyticsEvent.getPageName());
        }

    }

    public void trackAction(AnalyticsEvent analyticsEvent, AnalyticsParams analyticsParams) {

        if (isValidAction(analyticsEvent.name())) {
            contextData = getContextData();
            // The event object itself is stored, not its name.
            contextData.put("specialEvents", analyticsEvent);
            if (analyticsParams != null)
                contextData.putAll(analyticsParams.getParams());
            // Every action uses the same action name "sendData"; events differ only in the context
            // map.
            com.adobe.mobile.Analytics.trackAction("sendData", contextData);
            Logger.logDebug("DMAnalyticsSiteCatalyst", "sendActionTag ====> " + analyticsEvent.getEventName());
        }
    }

    public void trackError(FeatureEvent featureEvent, AnalyticsParams analyticsParams) {

        if (isValidError(featureEvent.name())) {
            contextData = getContextData();
            if (analyticsParams!=null)
                contextData.putAll(analyticsParams.getParams());
            com.adobe.mobile.Analytics.trackAction("sendData", contextData);
            Logger.logDebug("DMAnalyticsSiteCatalyst", "sendErrorTag ===> " + featureEvent.getLabel());
        }
    }

    private boolean isValidAction(String name){

        // Only DM_ANALYTICS_BLUETOOTH_SETUP_SUCCESS and DM_ANALYTICS_BLUETOOTH_DATA_TRANSFER pass,
        // and any other AnalyticsEvent is dropped without a log line.
        for (ActionEvent actionEvent : ActionEvent.values()) {
            if (org.apache.commons.lang3.StringUtils.equals(name, actionEvent.name())) {
                return true;
            }
        }
        return false;
    }


    enum PageEvent {

        /**
         * Only the constant names matter here, and they must match AnalyticsScreen's for a page to
         * be sent.
         */
        DM_ANALYTICS_FIRST_NIGHT_GUIDE("NewUser"),
        DM_ANALYTICS_SLEEP_SCREEN("SleepScreen"),
        DM_ANALYTICS_FEED_SCREEN("FeedScreen"),
        DM_ANALYTICS_LEARN_APNEA_SCREEN("LearnApneaScreen"),
        DM_ANALYTICS_LEARN_EQUIPMENT_SCREEN("LearnEquipmentScreen"),
        DM_ANALYTICS_LEARN_TROUBLESHOOT_SCREEN("LearnTroubleshootScreen"),
        DM_ANALYTICS_COACHING_SCREEN("CoachingScreen"),
        DM_ANALYTICS_GOALS_SCREEN("GoalsScreen"),
        DM_ANALYTICS_REMINDERS_SCREEN("RemindersScreen");

        /**
         * The screen name argument is discarded.
         */
        PageEvent(String name) {
        }
    }



    enum ActionEvent {

        DM_ANALYTICS_BLUETOOTH_SETUP_SUCCESS("BluetoothSetupSuccess"),
        DM_ANALYTICS_BLUETOOTH_DATA_TRANSFER("BluetoothDataTransfer");

        ActionEvent(String name) {
        }
    }

    /**
     * No constants, so isValidError never matches and trackError sends nothing.
     */
    enum ErrorEvent {
    }
}
