/*
 * Singleton duration field with a unit of 1 millisecond; arithmetic adds values directly through
 * ExactMath, and comparison, equality and hashing all derive from that unit.
 */
package unnamed;

import org.joda.time.DurationField;
import org.joda.time.DurationFieldType;

import java.io.Serializable;

/**
 * A duration field that is precise and accurate to milliseconds.
 */
public final class MillisDurationField extends DurationField implements Serializable {
    private static final long serialVersionUID = 2656707858124633367L;

    /**
     * Sole instance; readResolve below returns it so deserialization keeps a single object.
     */
    public static final DurationField INSTANCE = new MillisDurationField();

    /**
     * Restricted constructor
     */
    private MillisDurationField() {
        super();
    }

    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public DurationFieldType f() {
        return DurationFieldType.g();
    }

    @Override
    public final long g() {
        // A unit size of 1 lets the a(...) overloads add value to duration with no scaling.
        return 1L;
    }

    @Override
    public long a(long duration, int value) {
        return ExactMath.addExactLong(duration, (long) value);
    }

    @Override
    public long a(long duration, long value) {
        return ExactMath.addExactLong(duration, value);
    }

    @Override
    public int compareTo(DurationField durationField) {
        // Compares unit sizes only: against a field whose g() is 1000 this returns -1, against
        // another of 1 it returns 0.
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

    @Override
    public boolean equals(Object object) {
        if (object instanceof MillisDurationField) {
            // Both sides report 1, so any two MillisDurationField instances are equal.
            return g() == ((MillisDurationField) object).g();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Always 1, matching the unit.
        return (int) g();
    }

    @Override
    public boolean l() {
        return true;
    }

    @Override
    public final boolean k() {
        return true;
    }

    @Override
    public String toString() {
        return "DurationField[millis]";
    }
}
