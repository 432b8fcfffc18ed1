package unnamed;

/**
 * AbstractPartial provides the base implementation of a readable partial.
 */
public abstract class AbstractPartial
        implements org.joda.time.s, Comparable<org.joda.time.s> {

    /**
     * Constructor.
     */
    protected AbstractPartial() {
        super();
    }

    //-----------------------------------------------------------------------
    @Override
    public org.joda.time.d a(int index) {
        // i() is passed to createField as chrono, and a new field is built on every call.
        org.joda.time.a chrono = i();
        org.joda.time.c field = createField(index, chrono);
        return field.g();
    }

    /**
     * Creates a DateTimeField instance for the specified field index.
     *
     * @param index  the index, zero-based
     * @param chrono the chronology to use
     * @return the field
     */
    protected abstract org.joda.time.c createField(int index, org.joda.time.a chrono);

    //-----------------------------------------------------------------------
    /**
     * Compares this ReadablePartial with the specified ReadablePartial for equality.
     * <p>
     * This implementation checks the field types and values,
     * and the chronology in force.
     *
     * @param partial the object to check against
     * @return true if fields and values are equal
     */
    @Override
    public boolean equals(final Object partial) {
        if (this == partial) {
            return true;
        }
        if (partial instanceof org.joda.time.s == false) {
            return false;
        }
        org.joda.time.s other = (org.joda.time.s) partial;
        if (size() != other.size()) {
            return false;
        }
        int i = 0, isize = size();
        for (; i < isize; i++) {
            // a(i) is compared by reference, so equal field types must be the same instances.
            if (b(i) != other.b(i) ||
                    a(i) != other.a(i)) {
                return false;
            }
        }
        // Sizes, b values and a results must all match before i() is compared.
        return ExactMath.equalsNullable(i(), other.i());
    }

    /**
     * Gets a hash code for the partial that is compatible with the
     * equals method.
     * <p>
     * This implementation uses multiply and add to combine the hash codes.
     *
     * @return a suitable hash code
     */
    @Override
    public int hashCode() {
        // Example: one entry with b(0) of 5 gives 23 * 157 + 5 = 3616, then 23 * 3616 plus the
        // hash of a(0). The hash of i() is added once at the end.
        int total = 157;
        int i = 0, isize = size();
        for (; i < isize; i++) {
            total = 23 * total + b(i);
            total = 23 * total + a(i).hashCode();
        }
        total += i().hashCode();
        return total;
    }

    //-----------------------------------------------------------------------
    public int compareTo(final org.joda.time.s partial) {
        if (this == partial) {
            return 0;
        }
        // Partials with different sizes or field types cannot be ordered, so they throw
        // ClassCastException instead of returning a sign.
        if (this.size() != partial.size()) {
            throw new ClassCastException("ReadablePartial objects must have matching field types");
        }
        int i = 0, isize = size();
        for (; i < isize; i++) {
            if (this.a(i) != partial.a(i)) {
                throw new ClassCastException("ReadablePartial objects must have matching field types");
            }
        }
        i = 0;
        isize = size();
        // Values are compared from index 0, so an earlier index outweighs all later ones. i()
        // takes no part in the order.
        for (; i < isize; i++) {
            if (this.b(i) > partial.b(i)) {
                return 1;
            } else if (this.b(i) < partial.b(i)) {
                return -1;
            }
        }
        return 0;
    }

}
