package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Chronology with Gregorian leap-year rules, cached per time zone and
 * minimum number of days in the first week.
 */
public final class IsoCalendarChronology extends ChronologyBase {

    /** Serialization version */
    private static final long serialVersionUID = -861407383323710522L;

    /** Cache of zone to chronology */
    private static final ConcurrentHashMap<org.joda.time.f, IsoCalendarChronology[]> cache = new ConcurrentHashMap<org.joda.time.f, IsoCalendarChronology[]>();
    /** Cache of UTC instance */
    private static final IsoCalendarChronology instanceUTC;
    static {
        // Built through getInstance, so the UTC instance also sits in the cache. The cache field
        // must be declared above this block, or it would still be null here.
        instanceUTC = getInstance(org.joda.time.f.b);
    }

    //-----------------------------------------------------------------------
    /**
     * Gets the cached UTC instance of this chronology.
     *
     * @return a singleton UTC instance of the chronology
     */
    public static IsoCalendarChronology getInstanceUTC() {
        return instanceUTC;
    }

    public static IsoCalendarChronology getInstance(org.joda.time.f zone) {
        // Uses a default of 4 minimum days in the first week.
        return getInstance(zone, 4);
    }

    // Constructor and instance.
    //-----------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param base the base chronology
     * @param param a nullable parameter for the factory
     * @param minDaysInFirstWeek the minimum number of days in the first week
     */
    private IsoCalendarChronology(final org.joda.time.a base, final Object param, final int minDaysInFirstWeek) {
        super(base, param, minDaysInFirstWeek);
    }

    private Object readResolve() {
        final org.joda.time.a base = getBase();
        int daysInFirstWeek = getMinDays();
        if (daysInFirstWeek == 0) {  // zero falls back to the default of 4
            daysInFirstWeek = 4;
        }
        // A null base marks the UTC instance. Otherwise the zone is taken from the base, so
        // deserialization returns the cached instance.
        return (base == null ?
                getInstance(org.joda.time.f.b, daysInFirstWeek) :
                getInstance(base.k(), daysInFirstWeek));
    }

    //-----------------------------------------------------------------------
    /**
     * Gets the UTC instance of this chronology.
     *
     * @return the UTC instance
     */
    @Override
    public org.joda.time.a G() {
        return instanceUTC;
    }

    //-----------------------------------------------------------------------
    /**
     * Is the year leap according to the rules of this chronology.
     * <p>
     * This method overrides that in ChronologyBase providing a different implementation.
     *
     * @param year  the year to check
     * @return true if the year is leap
     */
    @Override
    boolean isLeapYear(final int year) {
        // (year & 3) == 0 tests divisibility by 4, and this also holds for negative years. For
        // example, 1900 is not a leap year and 2000 is.
        return ((year & 3) == 0) && ((year % 100) != 0 || (year % 400) == 0);
    }

    //-----------------------------------------------------------------------
    /**
     * Gets a cached instance for the given zone and minimum days in the first week.
     *
     * @param zone  the zone to get the chronology in, null is default
     * @param minDaysInFirstWeek  the minimal number of days in the first week
     * @return the chronology
     * @throws IllegalArgumentException if the minimum days are out of range
     */
    public static IsoCalendarChronology getInstance(org.joda.time.f zone, final int minDaysInFirstWeek) {
        if (zone == null) {
            zone = org.joda.time.f.d();
        }
        // Each zone has 7 slots at index minDays - 1, so the valid range is 1 to 7.
        IsoCalendarChronology[] chronos = cache.get(zone);
        if (chronos == null) {
            chronos = new IsoCalendarChronology[7];
            // If another thread stored an array first, that array is used, so all callers share
            // one per zone.
            IsoCalendarChronology[] oldChronos = cache.putIfAbsent(zone, chronos);
            if (oldChronos != null) {
                chronos = oldChronos;
            }
        }
        final int minDays = minDaysInFirstWeek - 1;
        IsoCalendarChronology chrono = null;
        // An out-of-range value becomes IllegalArgumentException: 0 gives index -1 and 8 gives
        // index 8.
        try {
            chrono = chronos[minDays];
        } catch (final ArrayIndexOutOfBoundsException ex) {
            throw new IllegalArgumentException("Invalid min days in first week: " + minDaysInFirstWeek);
        }
        if (chrono == null) {
            // Double-checked under a lock on that zone's array, so only one instance is created
            // per slot.
            synchronized (chronos) {
                chrono = chronos[minDays];
                if (chrono == null) {
                    if (zone == org.joda.time.f.b) {
                        chrono = new IsoCalendarChronology(null, null, minDaysInFirstWeek);
                    } else {
                        // A non-UTC instance wraps the UTC instance with the same minimum days in
                        // the requested zone.
                        chrono = getInstance(org.joda.time.f.b, minDaysInFirstWeek);
                        chrono = new IsoCalendarChronology(ChronologyUtils.withZone(chrono, zone), null, minDaysInFirstWeek);
                    }
                    chronos[minDays] = chrono;
                }
            }
        }
        return chrono;
    }

    //-----------------------------------------------------------------------
    /**
     * Gets a derived instance of this chronology, but in a specific time zone.
     *
     * @param newZone  the new zone, null is default
     * @return the new chronology, never null
     */
    @Override
    public org.joda.time.a a(org.joda.time.f newZone) {
        if (newZone == null) {
            newZone = org.joda.time.f.d();
        }
        // The zones are compared by identity. A different zone gets the default of 4 minimum days,
        // not this instance's value.
        if (newZone == k()) {
            return this;
        }
        return IsoCalendarChronology.getInstance(newZone);
    }

    //-----------------------------------------------------------------------
    /**
     * Fields are only assembled for the instance without a base chronology.
     */
    @Override
    protected void assemble(final AssembledChronologyBase.Fields fields) {
        // Instances with a base chronology take their fields from it, so only the UTC instance
        // assembles them.
        if (getBase() == null) {
            super.assemble(fields);
        }
    }

    @Override
    long getYearMillis(final int year) {
        // Counts the leap days before the year to give the millis at its start. For 1970: 492 - 19
        // + 4 = 477 leap days, and 1970*365 + 477 - 719527 = 0. For 2000: 485 - 1 = 484 leap days
        // give 10957 days, which is 946684800000 ms. Negative years adjust for division rounding
        // toward zero.
        final int leapYears = (year / 100);
        int leapDays;
        if (year < 0) {
            leapDays = ((year + 3) >> 2) - leapYears + ((leapYears + 3) >> 2) - 1;
        } else {
            leapDays = (year >> 2) - leapYears + (leapYears >> 2);
            if (isLeapYear(year)) {
                leapDays--;
            }
        }
        // 365L keeps the arithmetic in long, because year*365 exceeds the int range near the year
        // limits.
        return ((year * 365L) + (leapDays - 719527)) * 86400000L;
    }

    @Override
    long getApproximateMaxMillis() {
        return 31083597720000L;
    }

    @Override
    long getAverageMonthMillis() {
        // 365.2425 days are 31556952000 ms; one twelfth of that is this month value, and half of
        // it is the half-year value.
        return 2629746000L;
    }

    @Override
    long getAverageYearMillis() {
        return 31556952000L;
    }

    @Override
    long getAverageHalfYearMillis() {
        return 15778476000L;
    }

    @Override
    int getMaxYear() {
        return 292278993;
    }

    @Override
    int getMinYear() {
        return -292275054;
    }
}
