package unnamed;

public abstract class PreciseDurationField extends AbstractDateTimeField {

    final long unitMillis;
    private final org.joda.time.g durationField2;

    public PreciseDurationField(org.joda.time.d type, org.joda.time.g unit) {
        super(type);
        // Only precise units are accepted, because the arithmetic below uses one fixed millisecond
        // length.
        if (!unit.k()) {
            throw new IllegalArgumentException(
                    "Unit duration field must be precise");
        }
        this.unitMillis = unit.g();
        // At least 1 is required, because later methods divide by unitMillis and take remainders.
        if (unitMillis < 1) {
            throw new IllegalArgumentException(
                    "The unit milliseconds must be at least 1");
        }
        this.durationField2 = unit;
    }

    /**
     * Gets the amount of milliseconds per unit value of this field.
     * Precise fields are defined in terms of unit milliseconds.
     *
     * @return the unit size of this field, in milliseconds
     */
    public final long getUnitMillis() {
        return unitMillis;
    }

    @Override
    public boolean isLenient() {
        return false;
    }

    @Override
    public org.joda.time.g getDurationField2() {
        return durationField2;
    }

    /**
     * Get the minimum value for the field, which is always zero.
     *
     * @return zero always
     */
    @Override
    public int getMinimumValue() {
        return 0;
    }

    /**
     * By default, the maximum value for the given instant.
     */
    protected int getValidValue(long instant, int value) {
        return getMaximumValueForInstant(instant);
    }

    @Override
    public long add2(long instant, int value) {
        // The value must lie between the minimum and the limit from getValidValue.
        ExactMath.verifyFieldValue(this, value, getMinimumValue(), getValidValue(instant, value));
        int current = get(instant);
        // Shifts the instant by the value difference times the unit. For example, current 3, value
        // 5 and unit 1000 give +2000. The int difference is widened to long before multiplying.
        return instant + (value - current) * unitMillis;
    }

    /**
     * Returns the remainder of the instant within one unit of this field.
     */
    @Override
    public long roundFloor(long instant) {
        // The result always lies in 0 to unitMillis-1. With unit 1000, instant -1 gives 999.
        if (instant >= 0) {
            return instant % unitMillis;
        } else {
            return (instant + 1) % unitMillis + unitMillis - 1;
        }
    }

    /**
     * Optimized roundCeiling of this precise field.
     */
    @Override
    public long roundCeiling(long instant) {
        if (instant > 0) {
            // Java integer division truncates toward zero, so these branches round up. With unit
            // 1000, 1001 gives 2000, 1000 stays 1000, and -1500 gives -1000.
            return ((instant - 1) / unitMillis + 1) * unitMillis;
        } else {
            return (instant / unitMillis) * unitMillis;
        }
    }

    /**
     * Optimized roundFloor of this precise field.
     */
    @Override
    public long roundFloor2(long instant) {
        long offset;
        if (instant >= 0) {
            offset = instant % unitMillis;
        } else {
            // Keeps the offset non-negative for negative instants. With unit 1000, -1 gives offset
            // 999, which floors to -1000.
            offset = unitMillis - 1 + (instant + 1) % unitMillis;
        }
        return instant - offset;
    }

}
