package unnamed;

/**
 * A screen that shows the feed badge and is told to update it once the feed was fetched.
 */
public interface BadgeListener {

    /**
     * Takes no count; the new number is not passed in.
     */
    void updateBadge();
}
