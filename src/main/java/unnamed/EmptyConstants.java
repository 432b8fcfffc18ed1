/*
 * Defines EMPTY as a shared String constant whose value is null.
 */
package unnamed;

public class EmptyConstants {
    public static final String EMPTY = null;
}
