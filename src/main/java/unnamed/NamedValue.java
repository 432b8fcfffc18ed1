/*
 * Holds an immutable pair of a name and a value string. Primary and Secondary add no behaviour, so
 * only their runtime type tells the two kinds apart.
 */
package unnamed;

/**
 * Represents a name-value pair.
 */
public abstract class NamedValue {
    private final String name;

    private final String value;

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static class Primary extends NamedValue {
        public Primary(String name, String value) {
            super(name, value);
        }
    }

    public static class Secondary extends NamedValue {
        public Secondary(String name, String value) {
            super(name, value);
        }
    }
}
