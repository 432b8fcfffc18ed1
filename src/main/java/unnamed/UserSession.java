/*
 * Collects analytics tags in memory until flush. The three track overloads reduce a screen, event
 * or feature to its name and pass it to add. add stamps each tag with the static userId as it
 * stands at that moment. Every access to the list goes through the list's own monitor, so
 * tracking, flushing and reading can run on different threads.
 */
package unnamed;

import com.philips.dreammapper.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The second tag sender: the analytics session of the signed-in user. It keeps the user's id and
 * every tag tracked since the last flush, in memory.
 */
public class UserSession {

    /**
     * Set at start-up for a stored user and again after each login; shared by all sessions.
     */
    private static String userId;

    private final List<Tag> tags = new ArrayList<>();

    public static void setUserId(String id) {
        // Only tags added after this call pick up the new id. Tags already held keep the id they
        // were created with.
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public void track(AnalyticsScreen event, AnalyticsParams values) {
        add(event.getPageName(), values);
    }

    public void track(AnalyticsEvent event, AnalyticsParams values) {
        add(event.getEventName(), values);
    }

    public void track(FeatureEvent event, AnalyticsParams values) {
        add(event.getLabel(), values);
    }

    /**
     * Starts a new session: the tags tracked so far are logged and dropped.
     */
    public void flush() {
        synchronized (tags) {
            for (Tag tag : tags) {
                Logger.logDebug("UserSession", "flush ====> " + tag.name + " " + tag.values + " user " + tag.userId);
            }
            tags.clear();
        }
    }

    /**
     * The tags tracked since the last flush, oldest first.
     */
    public List<Tag> getTags() {
        synchronized (tags) {
            return Collections.unmodifiableList(new ArrayList<>(tags));
        }
    }

    private void add(String name, AnalyticsParams values) {
        synchronized (tags) {
            // A null values gives an empty map. Otherwise the params are copied, so later changes
            // to the AnalyticsParams do not reach the tag.
            tags.add(new Tag(name, values == null ? new HashMap<>() : new HashMap<>(values.getParams()), userId));
        }
    }

    /**
     * One tracked tag: its event or page name, its parameters and the user it was tracked for.
     */
    public static class Tag {
        public final String name;
        public final Map<String, Object> values;
        public final String userId;

        Tag(String name, Map<String, Object> values, String userId) {
            this.name = name;
            this.values = Collections.unmodifiableMap(values);
            this.userId = userId;
        }
    }
}
