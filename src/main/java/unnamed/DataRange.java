package unnamed;

/**
 * Which week a patient summary request asks for: the current one, or the one before the oldest
 * week loaded.
 */
public enum DataRange {
    CURRENT_DATA,
    /**
     * Counts from the oldest week already loaded, so repeated requests page further back.
     */
    PREVIOUS_DATA
}
