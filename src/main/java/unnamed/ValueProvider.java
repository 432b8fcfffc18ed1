package unnamed;

/**
 * Supplies a value of type T each time get() is called.
 */
public interface ValueProvider<T> {
	/**
	 * Returns the value of a specific type
	 * @return T
	 */
	T get();
}
