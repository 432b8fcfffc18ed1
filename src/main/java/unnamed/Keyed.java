package unnamed;

/**
 * Lets a class state the type under which it is keyed.
 */
public interface Keyed {

    /**
     * Returns the type under which this class is keyed.
     *
     * @return the key type
     */
    Class<?> getKeyType();
}
