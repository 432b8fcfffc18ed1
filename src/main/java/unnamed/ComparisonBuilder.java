/*
 * Builds one three-way comparison result from a chain of append calls, comparing field pairs in
 * call order. The comparison field holds the running result: it stays 0 while every pair so far is
 * equal, and the first pair that differs fixes it, after which every later append returns at once
 * without comparing. Object, primitive and array overloads share this short-circuit, and arrays
 * are compared by length first, then element by element through the matching scalar overload.
 * getComparison reads the result at the end, negative when the left side orders first.
 */
package unnamed;

import java.util.Comparator;

public class ComparisonBuilder implements Builder<Integer> {

    /**
     * Running result: 0 means all pairs appended so far are equal; any nonzero value is final for
     * the rest of the chain.
     */
    private int comparison = 0;

    /**
     * Only reached from append(Object, Object, Comparator) after both sides are known non-null and
     * lhs is an array; the branch is picked by the left array's type alone, so a right array of a
     * different type fails with ClassCastException on the cast.
     */
    private void compareArrays(Object lhsArray, Object rhsArray, Comparator<?> comparator) {
        if (lhsArray instanceof long[]) {
            append((long[]) lhsArray, (long[]) rhsArray);
        } else if (lhsArray instanceof int[]) {
            append((int[]) lhsArray, (int[]) rhsArray);
        } else if (lhsArray instanceof short[]) {
            append((short[]) lhsArray, (short[]) rhsArray);
        } else if (lhsArray instanceof char[]) {
            append((char[]) lhsArray, (char[]) rhsArray);
        } else if (lhsArray instanceof byte[]) {
            append((byte[]) lhsArray, (byte[]) rhsArray);
        } else if (lhsArray instanceof double[]) {
            append((double[]) lhsArray, (double[]) rhsArray);
        } else if (lhsArray instanceof float[]) {
            append((float[]) lhsArray, (float[]) rhsArray);
        } else if (lhsArray instanceof boolean[]) {
            append((boolean[]) lhsArray, (boolean[]) rhsArray);
        } else {
            // Arrays of any reference type, including nested arrays, end up here; the comparator
            // is passed on only on this path, while primitive arrays always use their natural
            // ordering.
            append((Object[]) lhsArray, (Object[]) rhsArray, comparator);
        }
    }

    /**
     * A null comparator makes the elements compare by their own compareTo.
     */
    public ComparisonBuilder append(final Object lhs, final Object rhs) {
        return append(lhs, rhs, null);
    }

    public ComparisonBuilder append(final Object lhs, final Object rhs, final Comparator<?> comparator) {
        if (comparison != 0) {
            return this;
        }
        // Same reference, including both null, counts as equal and leaves the result at 0.
        if (lhs == rhs) {
            return this;
        }
        // Null orders before any non-null value: null vs "a" gives -1, "a" vs null gives 1.
        if (lhs == null) {
            comparison = -1;
            return this;
        }
        if (rhs == null) {
            comparison = 1;
            return this;
        }
        final Class<?> lhsClass = lhs.getClass();
        // Only the left side's class is checked; a non-array rhs with an array lhs fails on the
        // cast in compareArrays.
        if (lhsClass.isArray()) {
            compareArrays(lhs, rhs, comparator);
        } else if (comparator == null) {
            // Without a comparator lhs must implement Comparable, or the cast throws
            // ClassCastException; the raw compareTo result is stored, so "a" vs "c" stores -2
            // rather than -1.
            comparison = ((Comparable<Object>) lhs).compareTo(rhs);
        } else {
            // The comparator's value is stored unchanged, so callers should test the sign of
            // getComparison, not compare it to -1 or 1.
            comparison = ((Comparator<Object>) comparator).compare(lhs, rhs);
        }
        return this;
    }

    public ComparisonBuilder append(final long lhs, final long rhs) {
        if (comparison != 0) {
            return this;
        }
        // Long.compare yields only -1, 0 or 1.
        comparison = Long.compare(lhs, rhs);
        return this;
    }

    public ComparisonBuilder append(final int lhs, final int rhs) {
        if (comparison != 0) {
            return this;
        }
        comparison = Integer.compare(lhs, rhs);
        return this;
    }

    public ComparisonBuilder append(final short lhs, final short rhs) {
        if (comparison != 0) {
            return this;
        }
        // Short.compare returns the difference of the two values, so 5 vs 2 stores 3.
        comparison = Short.compare(lhs, rhs);
        return this;
    }

    public ComparisonBuilder append(final char lhs, final char rhs) {
        if (comparison != 0) {
            return this;
        }
        // Character.compare also returns a difference: 'a' vs 'c' stores -2.
        comparison = Character.compare(lhs, rhs);
        return this;
    }

    public ComparisonBuilder append(final byte lhs, final byte rhs) {
        if (comparison != 0) {
            return this;
        }
        comparison = Byte.compare(lhs, rhs);
        return this;
    }

    public ComparisonBuilder append(final double lhs, final double rhs) {
        if (comparison != 0) {
            return this;
        }
        // Double.compare orders NaN above every other value and -0.0 below 0.0, unlike the == and
        // < operators.
        comparison = Double.compare(lhs, rhs);
        return this;
    }

    public ComparisonBuilder append(final float lhs, final float rhs) {
        if (comparison != 0) {
            return this;
        }
        comparison = Float.compare(lhs, rhs);
        return this;
    }

    public ComparisonBuilder append(final boolean lhs, final boolean rhs) {
        if (comparison != 0) {
            return this;
        }
        if (lhs == rhs) {
            return this;
        }
        // false orders before true: false vs true gives -1, true vs false gives 1.
        if (lhs == false) {
            comparison = -1;
        } else {
            comparison = 1;
        }
        return this;
    }

    /**
     * Reference-type array form; each element pair goes through append(Object, Object,
     * Comparator), so elements that are themselves arrays are compared recursively.
     */
    public ComparisonBuilder append(final Object[] lhsArray, final Object[] rhsArray, final Comparator<?> comparator) {
        if (comparison != 0) {
            return this;
        }
        if (lhsArray == rhsArray) {
            return this;
        }
        if (lhsArray == null) {
            comparison = -1;
            return this;
        }
        if (rhsArray == null) {
            comparison = 1;
            return this;
        }
        // Length decides before content: {9} vs {1, 2} gives -1 even though 9 > 1.
        if (lhsArray.length != rhsArray.length) {
            comparison = lhsArray.length < rhsArray.length ? -1 : 1;
            return this;
        }
        // Stops at the first unequal element pair; the loop guard repeats the short-circuit that
        // append would apply anyway.
        for (int i = 0; i < lhsArray.length && comparison == 0; i++) {
            append(lhsArray[i], rhsArray[i], comparator);
        }
        return this;
    }

    /**
     * The primitive array overloads below repeat one pattern: same reference equal, null first,
     * shorter first, then element-wise through the scalar overload of that type.
     */
    public ComparisonBuilder append(final long[] lhsArray, final long[] rhsArray) {
        if (comparison != 0) {
            return this;
        }
        if (lhsArray == rhsArray) {
            return this;
        }
        if (lhsArray == null) {
            comparison = -1;
            return this;
        }
        if (rhsArray == null) {
            comparison = 1;
            return this;
        }
        if (lhsArray.length != rhsArray.length) {
            comparison = lhsArray.length < rhsArray.length ? -1 : 1;
            return this;
        }
        for (int i = 0; i < lhsArray.length && comparison == 0; i++) {
            append(lhsArray[i], rhsArray[i]);
        }
        return this;
    }

    public ComparisonBuilder append(final int[] lhsArray, final int[] rhsArray) {
        if (comparison != 0) {
            return this;
        }
        if (lhsArray == rhsArray) {
            return this;
        }
        if (lhsArray == null) {
            comparison = -1;
            return this;
        }
        if (rhsArray == null) {
            comparison = 1;
            return this;
        }
        if (lhsArray.length != rhsArray.length) {
            comparison = lhsArray.length < rhsArray.length ? -1 : 1;
            return this;
        }
        for (int i = 0; i < lhsArray.length && comparison == 0; i++) {
            append(lhsArray[i], rhsArray[i]);
        }
        return this;
    }

    public ComparisonBuilder append(final short[] lhsArray, final short[] rhsArray) {
        if (comparison != 0) {
            return this;
        }
        if (lhsArray == rhsArray) {
            return this;
        }
        if (lhsArray == null) {
            comparison = -1;
            return this;
        }
        if (rhsArray == null) {
            comparison = 1;
            return this;
        }
        if (lhsArray.length != rhsArray.length) {
            comparison = lhsArray.length < rhsArray.length ? -1 : 1;
            return this;
        }
        for (int i = 0; i < lhsArray.length && comparison == 0; i++) {
            append(lhsArray[i], rhsArray[i]);
        }
        return this;
    }

    public ComparisonBuilder append(final char[] lhsArray, final char[] rhsArray) {
        if (comparison != 0) {
            return this;
        }
        if (lhsArray == rhsArray) {
            return this;
        }
        if (lhsArray == null) {
            comparison = -1;
            return this;
        }
        if (rhsArray == null) {
            comparison = 1;
            return this;
        }
        if (lhsArray.length != rhsArray.length) {
            comparison = lhsArray.length < rhsArray.length ? -1 : 1;
            return this;
        }
        for (int i = 0; i < lhsArray.length && comparison == 0; i++) {
            append(lhsArray[i], rhsArray[i]);
        }
        return this;
    }

    public ComparisonBuilder append(final byte[] lhsArray, final byte[] rhsArray) {
        if (comparison != 0) {
            return this;
        }
        if (lhsArray == rhsArray) {
            return this;
        }
        if (lhsArray == null) {
            comparison = -1;
            return this;
        }
        if (rhsArray == null) {
            comparison = 1;
            return this;
        }
        if (lhsArray.length != rhsArray.length) {
            comparison = lhsArray.length < rhsArray.length ? -1 : 1;
            return this;
        }
        for (int i = 0; i < lhsArray.length && comparison == 0; i++) {
            append(lhsArray[i], rhsArray[i]);
        }
        return this;
    }

    public ComparisonBuilder append(final double[] lhsArray, final double[] rhsArray) {
        if (comparison != 0) {
            return this;
        }
        if (lhsArray == rhsArray) {
            return this;
        }
        if (lhsArray == null) {
            comparison = -1;
            return this;
        }
        if (rhsArray == null) {
            comparison = 1;
            return this;
        }
        if (lhsArray.length != rhsArray.length) {
            comparison = lhsArray.length < rhsArray.length ? -1 : 1;
            return this;
        }
        for (int i = 0; i < lhsArray.length && comparison == 0; i++) {
            append(lhsArray[i], rhsArray[i]);
        }
        return this;
    }

    public ComparisonBuilder append(final float[] lhsArray, final float[] rhsArray) {
        if (comparison != 0) {
            return this;
        }
        if (lhsArray == rhsArray) {
            return this;
        }
        if (lhsArray == null) {
            comparison = -1;
            return this;
        }
        if (rhsArray == null) {
            comparison = 1;
            return this;
        }
        if (lhsArray.length != rhsArray.length) {
            comparison = lhsArray.length < rhsArray.length ? -1 : 1;
            return this;
        }
        for (int i = 0; i < lhsArray.length && comparison == 0; i++) {
            append(lhsArray[i], rhsArray[i]);
        }
        return this;
    }

    public ComparisonBuilder append(final boolean[] lhsArray, final boolean[] rhsArray) {
        if (comparison != 0) {
            return this;
        }
        if (lhsArray == rhsArray) {
            return this;
        }
        if (lhsArray == null) {
            comparison = -1;
            return this;
        }
        if (rhsArray == null) {
            comparison = 1;
            return this;
        }
        if (lhsArray.length != rhsArray.length) {
            comparison = lhsArray.length < rhsArray.length ? -1 : 1;
            return this;
        }
        for (int i = 0; i < lhsArray.length && comparison == 0; i++) {
            append(lhsArray[i], rhsArray[i]);
        }
        return this;
    }

    /**
     * Negative when the left-hand values order first, positive when the right-hand values do, 0
     * when every appended pair was equal or nothing was appended.
     */
    public int getComparison() {
        return comparison;
    }
}
