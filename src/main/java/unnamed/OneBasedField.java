/*
 * Presents a wrapped date-time field whose minimum is 0 so that reads run from 1 up to the wrapped
 * c() plus one. Reads through a(long) and writes through b(long, int) translate between the two
 * ranges. Every other override passes straight through to the wrapped field.
 */
package unnamed;

/**
 * Wraps a zero-based field so that it runs from 1 to max, reporting the wrapped zero as the maximum.
 */
public final class OneBasedField extends DelegatedField {
    public OneBasedField(org.joda.time.c field, org.joda.time.d durationField) {
        super(field, durationField);
        // Only a wrapped minimum of 0 is accepted, because 0 is the single value that gets moved
        // to the top.
        if (field.d() != 0) {
            throw new IllegalArgumentException("Wrapped field's minumum value must be zero");
        }
    }

    @Override
    public int a(long instant) {
        int value = getWrappedField().a(instant);
        // If the wrapped c() is 23, a wrapped 0 reads as 24, while 5 reads as 5.
        if (value == 0) {
            value = c();
        }
        return value;
    }

    @Override
    public long b(long instant, int value) {
        int max = c();
        // Values outside 1 to c() are rejected before mapping. With c() of 24, a value of 24 is
        // written as 0, and 1 through 23 pass unchanged.
        FieldValueChecks.verifyFieldValue(this, value, 1, max);
        if (value == max)
            value = 0;
        return getWrappedField().b(instant, value);

    }

    @Override
    public int c() {
        // One more than the wrapped maximum, since 0 now sits at the top of the range.
        return getWrappedField().c() + 1;
    }

    @Override
    public long d(long instant) {
        return getWrappedField().d(instant);
    }

    @Override
    public long e(long instant) {
        return getWrappedField().e(instant);
    }

    @Override
    public long f(long instant) {
        return getWrappedField().f(instant);
    }

    @Override
    public long g(long instant) {
        return getWrappedField().g(instant);
    }

    @Override
    public long h(long instant) {
        return getWrappedField().h(instant);
    }

    @Override
    public long c(long instant) {
        return getWrappedField().c(instant);
    }

    @Override
    public long a(long instant, int value) {
        return getWrappedField().a(instant, value);
    }

    @Override
    public long a(long instant, long value) {
        return getWrappedField().a(instant, value);
    }

    @Override
    public boolean b(long instant) {
        return getWrappedField().b(instant);
    }

    @Override
    public org.joda.time.g b() {
        return getWrappedField().b();
    }

    @Override
    public int d() {
        // Fixed at 1, the lower bound that b checks against.
        return 1;
    }

}
