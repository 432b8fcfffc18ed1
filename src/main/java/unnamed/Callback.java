package unnamed;

/**
 * Accepts a listener for events of type {@code T}.
 */
public interface Callback<T> {
    /**
     * The listener receives events of type T.
     */
    void setListener(Event<T> listener);
}
