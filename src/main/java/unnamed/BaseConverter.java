/*
 * Abstract Keyed base whose two lookups pass through static calls and whose toString reports the
 * key type's name, or "null" when getKeyType returns null.
 */
package unnamed;

public abstract class BaseConverter implements Keyed {

    protected BaseConverter() {
        super();
    }

    /**
     * Both arguments are ignored, so the result comes solely from the static org.joda.time.e.b
     * call.
     */
    public long getInstantMillis(Object object, org.joda.time.a chrono) {
        return org.joda.time.e.b();
    }

    public org.joda.time.a getChronology(Object object, org.joda.time.a chrono) {
        // The object argument is ignored and only the given chronology is passed on.
        return org.joda.time.e.a(chrono);
    }

    @Override
    public String toString() {
        return "Converter[" + (getKeyType() == null ? "null" : getKeyType().getName()) + "]";
    }
}
