/*
 * Static argument checks: both checkNotNull methods return their argument so a check can wrap an
 * assignment, while checkFieldSet throws IllegalStateException naming the type's canonical name.
 */
package unnamed;

public final class Preconditions2 {

    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        
        return obj;
    }

    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        
        return obj;
    }

    public static <T> void checkFieldSet(T obj, Class<T> type) {
        if (obj == null) {
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }
}
