package unnamed;

import java.io.Serializable;
import java.util.HashMap;

import org.joda.time.DurationField;
import org.joda.time.DurationFieldType;

/**
 * A {@code DurationField} for an unsupported duration field type.
 * Instances are cached per field type.
 */

public final class UnsupportedDurationField extends DurationField implements Serializable {

    /**
     * Serialization version
     */
    private static final long serialVersionUID = -6390301302770925357L;

    /**
     * Cache of instances by field type
     */
    private static HashMap<DurationFieldType, UnsupportedDurationField> cache;

    /**
     * DurationFieldType to pass out in exception
     */
    private final DurationFieldType type;


    /**
     * Creates the cache lazily and hands out one shared instance per type. Synchronization keeps
     * two threads from creating different instances of the same type.
     */
    public synchronized static UnsupportedDurationField of(DurationFieldType type) {
        UnsupportedDurationField result = null;
        if (cache == null) {
            cache = new HashMap<DurationFieldType, UnsupportedDurationField>(7);
        } else {
            result = cache.get(type);
        }
        if (result == null) {
            result = new UnsupportedDurationField(type);
            cache.put(type, result);
        }
        return result;
    }

    /**
     * Restricted constructor.
     *
     * @param type the duration field type
     */
    private UnsupportedDurationField(DurationFieldType type) {
        super();
        this.type = type;
    }

    private UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException(type + " field is unsupported");
    }

    /**
     * Ensures serialization only creates one instance
     *
     * @return the cached instance
     */
    private Object readResolve() {
        // Returns the cached instance for this type rather than a new one, so deserializing never
        // adds a second instance per type.
        return of(type);
    }

    /**
     * Compares two UnsupportedDurationField objects for equality.
     *
     * @return true if equal, based solely on the equals method of the name
     */
    @Override
    public boolean equals(Object object) {
        // Equality depends only on the names of the types. Two null names count as equal.
        if (this == object) {
            return true;
        }
        if (object instanceof UnsupportedDurationField) {
            UnsupportedDurationField other = (UnsupportedDurationField) object;
            if (other.getName() == null) {
                return (this.getName() == null);
            }
            return other.getName().equals(this.getName());
        }
        return false;
    }

    /**
     * Gets the duration field type.
     *
     * @return the field type this field uses
     */
    @Override
    public final DurationFieldType f() {
        return type;
    }

    /**
     * Hashcode compatible with equals method.
     *
     * @return suitable hashcode
     */
    @Override
    public int hashCode() {
        // Depends on getName, so a null name throws here even though equals accepts it.
        return getName().hashCode();
    }

    /**
     * Gets the name of the field type.
     *
     * @return the name
     */
    public String getName() {
        return type.a();
    }

    /**
     * This implementation always returns true.
     *
     * @return true
     */
    @Override
    public boolean k() {
        return true;
    }

    /**
     * This implementation always returns false.
     *
     * @return false
     */
    @Override
    public boolean l() {
        return false;
    }

    /**
     * This implementation always returns zero.
     *
     * @return zero
     */
    @Override
    public long g() {
        return 0;
    }

    /**
     * Returns a string containing the name of this field.
     *
     * @return a string
     */
    @Override
    public String toString() {
        return "UnsupportedDurationField[" + getName() + ']';
    }

    /**
     * Always returns zero.
     */
    @Override
    public int compareTo(DurationField durationField) {
        // Every instance compares as equal to any other field, so ordering never tells them apart.
        return 0;
    }

    /**
     * Every arithmetic method throws, because this field has no defined duration.
     */
    @Override
    public long a(long instant, int value) {
        throw unsupported();
    }

    @Override
    public long a(long instant, long value) {
        throw unsupported();
    }
}
