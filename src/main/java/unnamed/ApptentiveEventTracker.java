/*
 * Forwards analytics screens, events and feature events to Apptentive, but only those whose enum
 * constant name matches a ScreenEvent constant. Each engage overload filters through
 * isTrackedEvent and then sends its own label: the page name, the event name or the feature label.
 * None of the overloads reads the AnalyticsParams argument. register passes the application
 * instance and the configured client id and secret to Apptentive.
 */
package unnamed;

import android.content.Context;

import com.apptentive.android.sdk.Apptentive;
import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.utils.AppConfig;

import org.apache.commons.lang3.StringUtils;

public class ApptentiveEventTracker implements EngagementHandler {

    /**
     * Taken once from the application at construction, so every engage call uses the application
     * context.
     */
    private Context appContext;

    public ApptentiveEventTracker() {
        appContext = DreamMapperApp.getAppContext();
    }

    @Override
    public void register() {
        Apptentive.register(DreamMapperApp.getInstance(), AppConfig.clientId, AppConfig.clientSecret);
    }

    @Override
    public void engage(AnalyticsScreen event, AnalyticsParams analyticsParams) {
        // The match uses the constant's name(), not getPageName(), so the ScreenEvent names must
        // stay identical to the source enums' names.
        if (isTrackedEvent(event.name())) {
            Apptentive.engage(appContext, event.getPageName());
       }
    }

    @Override
    public void engage(AnalyticsEvent event, AnalyticsParams analyticsParams){
        // For example, an AnalyticsEvent constant named DM_ANALYTICS_BLUETOOTH_SETUP_SUCCESS is
        // forwarded under its getEventName() value, and any name absent from ScreenEvent is
        // dropped.
        if (isTrackedEvent(event.name())) {
            Apptentive.engage(appContext, event.getEventName());
       }
    }

    @Override
    public void engage(FeatureEvent event, AnalyticsParams analyticsParams) {
        if (isTrackedEvent(event.name())) {
            Apptentive.engage(appContext, event.getLabel());
        }
    }

    /**
     * Scans all ScreenEvent constants in turn. StringUtils.equals returns false for a null name,
     * so null never matches.
     */
    private boolean isTrackedEvent(String name) {
        for (ApptentiveEventTracker.ScreenEvent screenEvent : ApptentiveEventTracker.ScreenEvent.values()) {
			if(StringUtils.equals(name, screenEvent.name())){
				return true;
			}
		}
		return false;
    }

    /**
     * Acts as the allow-list of event names: only the constant names are compared, never the
     * strings passed to them.
     */
    public enum ScreenEvent {

        DM_ANALYTICS_SLEEP_SCREEN("SleepScreen"),
        DM_ANALYTICS_FEED_SCREEN("FeedScreen"),
        DM_ANALYTICS_LEARN_APNEA_SCREEN("LearnApneaScreen"),
        DM_ANALYTICS_LEARN_EQUIPMENT_SCREEN("LearnEquipmentScreen"),
        DM_ANALYTICS_LEARN_TROUBLESHOOT_SCREEN("LearnTroubleshootScreen"),
        DM_ANALYTICS_GOALS_SCREEN("GoalsScreen"),
        DM_ANALYTICS_REMINDERS_SCREEN("RemindersScreen"),
        DM_ANALYTICS_COACHING_SCREEN("CoachingScreen"),
        DM_ANALYTICS_FIRST_NIGHT_GUIDE("NewUser"),
        DM_ANALYTICS_BLUETOOTH_SETUP_SUCCESS("BluetoothSetupSuccess"),
        DM_ANALYTICS_BLUETOOTH_SETUP_FAILURE("BluetoothSetupFailure"),
        DM_ANALYTICS_BLUETOOTH_DATA_TRANSFER("BluetoothDataTransfer");

        ScreenEvent(String screenEvent) {


        }
    }
}
