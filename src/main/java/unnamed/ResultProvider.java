package unnamed;

/**
 * Provides Result objects.
 */
public interface ResultProvider {
    /**
     * Returns a Result object.
     */
    Result get();

    /**
     * Returns a Result object for the given options.
     */
    Result get(Options options);
}
