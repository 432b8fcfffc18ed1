/*
 * Nine screens, each storing the readable page name that page tags carry; for example,
 * DM_ANALYTICS_SLEEP_SCREEN gives "SleepScreen".
 */
package unnamed;

/**
 * <p/>
 * Constant names for the screens (pages) reported to analytics. Each constant's name is what the
 * tag senders match on; its page name is what they send.
 */
public enum AnalyticsScreen {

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
     * Public, and also returned by getPageName; both give the same string.
     */
    public final String pageName;

    AnalyticsScreen(String name) {
        this.pageName = name;
    }

    public String getPageName() {
        return pageName;
    }

}
