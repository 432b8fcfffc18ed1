/*
 * Every method has an empty default, so an implementer may override only some of them, and calls
 * to the rest do nothing.
 */
package unnamed;

/**
 * A tag sender. Each sender overrides the calls it handles; the others do nothing.
 */
public interface EngagementHandler {

    default void register() {
    }

    default void engage(AnalyticsScreen event, AnalyticsParams analyticsParams) {
    }

    default void engage(AnalyticsEvent event, AnalyticsParams analyticsParams) {
    }

    default void engage(FeatureEvent event, AnalyticsParams analyticsParams) {
    }
}
