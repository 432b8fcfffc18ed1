package unnamed;

import java.io.Serializable;

/**
 * Base class for precise duration fields that carry a mandatory duration type.
 */
public abstract class DurationField
        extends org.joda.time.g
        implements Serializable {

    /** Serialization version */
    private static final long serialVersionUID = -2554245107589433218L;
    /** The type of duration, mandatory */
    private final org.joda.time.h type;

    //-----------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param type  the duration type
     * @throws IllegalArgumentException if the type is null
     */
    protected DurationField(org.joda.time.h type) {
        super();
        // The type is mandatory because f() and getName() dereference it without checks.
        if (type == null) {
            throw new IllegalArgumentException("The type must not be null");
        }
        this.type = type;
    }

    //-----------------------------------------------------------------------
    /**
     * Compares this duration field to another object.
     * <p>
     * To determine if two DurationFields represent the same duration type,
     * use the {@link #f()} method.
     * This method is used to compare length, not type.
     *
     * @param durationField  the duration field to compare to
     * @return zero if equal, -1 if this is less, +1 if this is greater
     * @throws NullPointerException if the duration field object parameter is null
     */
    @Override
    public int compareTo(org.joda.time.g durationField) {
        // Compares unit lengths in millis, not types, so two different types of equal length
        // compare as 0. Comparing explicitly rather than subtracting avoids long overflow.
        long otherMillis = durationField.g();
        long thisMillis = g();
        if (thisMillis == otherMillis) {
            return 0;
        }
        if (thisMillis < otherMillis) {
            return -1;
        } else {
            return 1;
        }
    }

    //-----------------------------------------------------------------------
    /**
     * Gets the duration type.
     *
     * @return the duration type
     */
    @Override
    public final org.joda.time.h f() {
        return type;
    }

    /**
     * Returns the name of the field as specified by the {@link #f() type}.
     *
     * @return the name of the field
     */
    public final String getName() {
        // The name comes from the type, so two fields of the same type share a name.
        return type.a();
    }

    /**
     * Always returns true.
     *
     * @return true
     */
    @Override
    public final boolean l() {
        return true;
    }

    //-----------------------------------------------------------------------
    /**
     * Gets a debugging toString.
     *
     * @return a debugging string
     */
    @Override
    public String toString() {
        return "DurationField[" + getName() + ']';
    }

}
