package unnamed;

/**
 * Field implementation which adds a fixed offset to the values of the
 * enclosed field.
 * <p>
 * When a value is set, the offset is subtracted before the value is passed
 * to the enclosed field. After retrieval the offset is added.
 */
public class OffsetDateTimeField extends DelegatedField {

    private final int offset;
    private final int minValue;
    private final int maxValue;

    /**
     * Create fixed offset <code>DateTimeField</code>.
     * 
     * @param field
     *            the field to delegate to
     * @param offset
     *            offset to add/subtract, must be different from zero
     * @throws IllegalArgumentException
     *             if the given offset is equal to zero
     */
    public OffsetDateTimeField(org.joda.time.c field, int offset) {
        this(field, field == null ? null : field.g(), offset);
    }

    /**
     * Create fixed offset <code>DateTimeField</code>.
     * 
     * @param field
     *            the field to delegate to
     * @param offset
     *            offset to add/subtract
     * @param duration
     *            passed on to the enclosing field implementation
     * @throws IllegalArgumentException
     *             if the given offset is equal to zero
     */
    public OffsetDateTimeField(org.joda.time.c field, org.joda.time.d duration, int offset) {
        this(field, duration, offset, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Create fixed offset <code>DateTimeField</code>. The given bounds are
     * narrowed to the bounds of the enclosed field shifted by the offset.
     *
     * @param field the field to delegate to
     * @param offset offset to add/subtract to result of the field
     * @param duration passed on to the enclosing field implementation
     * @param minValue new minimum value
     * @param maxValue new maximum value
     * @throws IllegalArgumentException if the given offset is equal to zero
     */
    public OffsetDateTimeField(org.joda.time.c field, org.joda.time.d duration,
                                       final int offset, final int minValue, final int maxValue) {
        super(field, duration);
        if (offset == 0) {
            throw new IllegalArgumentException("The offset cannot be zero");
        }
        this.offset = offset;
        // Keeps the larger of minValue and field.d() + offset, and the smaller of maxValue and
        // field.c() + offset. For example, field.d() 0, offset 1 and minValue Integer.MIN_VALUE
        // give 1.
        if (minValue < field.d() + offset) {
            this.minValue = field.d() + offset;
        } else {
            this.minValue = minValue;
        }
        if (maxValue > field.c() + offset) {
            this.maxValue = field.c() + offset;
        } else {
            this.maxValue = maxValue;
        }
    }

    /**
     * c() and d() report these narrowed bounds, not the enclosed field's.
     */
    @Override
    public int c() {
        return maxValue;
    }

    @Override
    public int d() {
        return minValue;
    }

    @Override
    public long a(long values, long instant) {
        // The check goes through a(valueMillis), so the offset value must lie in
        // minValue..maxValue, not the enclosed one. Millis are returned unchanged.
        long valueMillis = super.a(values, instant);
        FieldChecks.verifyFieldValue(this, a(valueMillis), minValue, maxValue);
        return valueMillis;
    }

    @Override
    public long a(long instant, int amount) {
        // Same bound check as above, on the offset value.
        long valueMillis = super.a(instant, amount);
        FieldChecks.verifyFieldValue(this, a(valueMillis), minValue, maxValue);
        return valueMillis;
    }

    @Override
    public int a(long millis) {
        // Adds offset to the enclosed result, e.g. enclosed 0 and offset 1 give 1.
        return super.a(millis) + offset;
    }

    @Override
    public long b(long instant, int value) {
        // The caller's offset value is checked before offset is removed. For example, value 1 with
        // offset 1 passes 0 down.
        FieldChecks.verifyFieldValue(this, value, minValue, maxValue);
        return super.b(instant, value - offset);
    }

    @Override
    public long e(long millis) {
        return j().e(millis);
    }

    @Override
    public long c(long millis) {
        return j().c(millis);
    }

    @Override
    public long d(long millis) {
        return j().d(millis);
    }

    @Override
    public boolean b(long millis) {
        return j().b(millis);
    }

    @Override
    public long f(long millis) {
        return j().f(millis);
    }

    @Override
    public long g(long millis) {
        return j().g(millis);
    }

    @Override
    public long h(long millis) {
        return j().h(millis);
    }

    @Override
    public org.joda.time.g b() {
        return j().b();
    }
}
