/*
 * Abstract two-value holder that also serves as a Map.Entry, with left as key and right as value,
 * and orders pairs by left, then right.
 */
package unnamed;

import java.io.Serializable;
import org.apache.commons.lang3.builder.CompareToBuilder;
import java.util.Map;
import java.util.Objects;

public abstract class Pair<L, R> implements Map.Entry<L, R>,
        Comparable<Pair<L, R>>, Serializable {

    private static final long serialVersionUID = 4954918890077093841L;

    @Override
    public int compareTo(Pair<L, R> other) {
        // CompareToBuilder compares the right values only when the left values are equal.
        CompareToBuilder builder = new CompareToBuilder();
        builder.append(getLeft(), other.getLeft());
        builder.append(getRight(), other.getRight());
        return builder.toComparison();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any Map.Entry with an equal key and value counts as equal, not only another Pair.
        if (obj instanceof Map.Entry<?, ?>) {
            final Map.Entry<?, ?> other = (Map.Entry<?, ?>) obj;
            return Objects.equals(getKey(), other.getKey()) &&
                    Objects.equals(getValue(), other.getValue());
        }
        return false;
    }

    @Override
    public final L getKey() {
        return getLeft();
    }

    public abstract L getLeft();

    public abstract R getRight();

    @Override
    public R getValue() {
        return getRight();
    }

    @Override
    public int hashCode() {
        // XOR of key and value hashes keeps equal entries of other Map.Entry types hashing alike;
        // e.g. a null key and null value hash to 0.
        return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
    }

    @Override
    public String toString() {
        return "(" + getLeft() + "," + getRight() + ")";
    }

}
