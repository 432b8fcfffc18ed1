package unnamed;

/**
 * The home screen, told by its fragments when a fetch of the feed is done so the menu's feed
 * badge shows the new count.
 */
public interface BatchResultListener {

    /**
     * No count is passed; the call only signals that a fetch finished.
     */
    void updateFeedBadge();
}
