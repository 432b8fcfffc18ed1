package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A chronology that matches the standard ISO behaviour.
 * <p>
 * ISOChronology is thread-safe and immutable.
 */
public final class ISOChronology extends AssembledChronology {

    /** Serialization version */
    private static final long serialVersionUID = -6212696554273812441L;

    /** Cache of zone to chronology */
    private static final ConcurrentHashMap<org.joda.time.f, ISOChronology> CACHE = new ConcurrentHashMap<>();

    /** Singleton instance of a UTC ISOChronology */
    private static final ISOChronology INSTANCE_UTC;
    static {
        // Built before any getInstance call, because getInstance derives every zoned instance from
        // this UTC one; the UTC zone is cached to this same object.
        INSTANCE_UTC = new ISOChronology(IsoCalendarChronology.getInstanceUTC());
        CACHE.put(org.joda.time.f.b, INSTANCE_UTC);
    }

    /**
     * Gets an instance of the ISOChronology in the default time zone.
     *
     * @return a chronology in the default time zone
     */
    public static ISOChronology getDefault() {
        return getInstance(org.joda.time.f.d());
    }

    /**
     * Gets an instance of the ISOChronology in the UTC time zone.
     *
     * @return a chronology in the UTC time zone
     */
    public static ISOChronology getUTCInstance() {
        return INSTANCE_UTC;
    }

    /**
     * Gets an instance of the ISOChronology in the given time zone.
     *
     * @param zone
     *            the time zone to get the chronology in, null is default
     * @return a chronology in the specified time zone
     */
    public static ISOChronology getInstance(org.joda.time.f zone) {
        // Null is resolved to f.d() at call time, not once at class load.
        if (zone == null) {
            zone = org.joda.time.f.d();
        }
        ISOChronology chrono = CACHE.get(zone);
        if (chrono == null) {
            chrono = new ISOChronology(
                    ChronologyUtils.withZone(INSTANCE_UTC, zone));
            // Two threads may build a chronology for the same zone; putIfAbsent keeps whichever
            // was stored first, so every caller shares one instance per zone.
            ISOChronology oldChrono = CACHE.putIfAbsent(zone, chrono);
            if (oldChrono != null) {
                chrono = oldChrono;
            }
        }
        return chrono;
    }

    //-----------------------------------------------------------------------
    /**
     * Restricted constructor
     */
    private ISOChronology(org.joda.time.a base) {
        super(base, null);
    }

    /**
     * Serialization singleton
     */
    private Object writeReplace() {
        // Only the zone is written; the proxy's readResolve goes back through getInstance, so a
        // deserialized chronology is the cached instance for its zone.
        return new ChronologyProxy(k());
    }

    //-----------------------------------------------------------------------
    /**
     * Gets the Chronology in the UTC time zone.
     *
     * @return the chronology in UTC
     */
    @Override
    public org.joda.time.a G() {
        return INSTANCE_UTC;
    }

    /**
     * Gets the chronology in the given zone, or this chronology if the zone is unchanged.
     *
     * @param newZone
     *            the zone to get the chronology in, null means default
     * @return the chronology
     */
    @Override
    public org.joda.time.a a(org.joda.time.f newZone) {
        if (newZone == null) {
            newZone = org.joda.time.f.d();
        }
        // Reference comparison; an equal but distinct zone object still gets its chronology
        // through the cache lookup.
        if (newZone == k()) {
            return this;
        }
        return getInstance(newZone);
    }

    //-----------------------------------------------------------------------
    /**
     * Equality checks if the zone and type of chronology are the same.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ISOChronology) {
            ISOChronology chrono = (ISOChronology) obj;
            // Equality depends only on the zone, since every instance uses the same ISO rules.
            return k().equals(chrono.k());
        }
        return false;
    }

    /**
     * A suitable hashcode.
     */
    @Override
    public int hashCode() {
        // Uses only the zone, consistent with equals.
        return "ISO".hashCode() * 11 + k().hashCode();
    }

    //-----------------------------------------------------------------------
    /**
     * Gets a debugging toString.
     *
     * @return a debugging string
     */
    @Override
    public String toString() {
        org.joda.time.f zone = k();
        return zone != null ? "ISOChronology[" + zone.a() + ']' : "ISOChronology";
    }

    //-----------------------------------------------------------------------
    @Override
    protected void assembleFields(AssembledFields fields) {
        // a UTC base gets its century-based fields replaced
        if (getBase().k() == org.joda.time.f.b) {
            // Century of era is the year divided by 100, and year of century is the remainder, so
            // year 2024 gives century 20 and year of century 24. Both remainder fields share this
            // divided field so the values stay consistent.
            fields.centuryOfEra = new DividedField(IsoYearField.INSTANCE,
                    org.joda.time.d.z(), 100);
            fields.centuries = fields.centuryOfEra.a();
            fields.yearOfCentury = new RemainderField((DividedField) fields.centuryOfEra, org.joda.time.d.U());
            fields.weekyearOfCentury = new RemainderField((DividedField) fields.centuryOfEra, fields.weekyears,
                    org.joda.time.d.S());
        }
    }

    //-----------------------------------------------------------------------
    /**
     * Serialization helper.
     */
    private static final class ChronologyProxy implements Serializable {

        private static final long serialVersionUID = -6212696554273812441L;

        /**
         * Transient with custom writeObject and readObject, so only the zone object itself goes
         * into the stream.
         */
        private transient org.joda.time.f zone;

        ChronologyProxy(org.joda.time.f zone) {
            this.zone = zone;
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            zone = (org.joda.time.f) in.readObject();
        }

        private Object readResolve() {
            return getInstance(zone);
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeObject(zone);
        }
    }

}
