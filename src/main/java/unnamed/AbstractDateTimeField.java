package unnamed;

import java.util.Locale;

import org.joda.time.IllegalFieldValueException;

/**
 * Provides a skeleton implementation of a field used by chronologies.
 * <p>
 * AbstractDateTimeField conveniently implements many methods of the field base class.
 */
public abstract class AbstractDateTimeField extends org.joda.time.c {

    /** The field type */
    private final org.joda.time.d durationField;

    /**
     * Constructor.
     * 
     * @param durationField  the type of the field
     * @throws IllegalArgumentException if the type is null
     */
    protected AbstractDateTimeField(final org.joda.time.d durationField) {
        super();
        // Rejecting null here means e() and g() can never fail on a missing type.
        if (durationField == null) {
            throw new IllegalArgumentException("The type must not be null");
        }
        this.durationField = durationField;
    }

    //-----------------------------------------------------------------------
    /**
     * Get the textual value of this field at the instant in the given locale.
     *
     * @param instant  the instant to query, in the millis from 1970-01-01T00:00:00Z
     * @return the text value
     */
    @Override
    public String a(final long instant, final Locale locale) {
        return a(a(instant), locale);
    }

    /**
     * Get the short textual value of this field at the instant in the given locale.
     *
     * @param instant  the instant to query, in the millis from 1970-01-01T00:00:00Z
     * @return the short text value
     */
    @Override
    public String b(final long instant, final Locale locale) {
        return b(a(instant), locale);
    }

    /**
     * Returns the millis between the floored instant and the instant.
     *
     * @param instant  the instant to query
     * @return the remainder
     */
    @Override
    public long c(long instant) {
        return instant - e(instant);
    }

    /**
     * Round to the highest whole unit of this field on the given instant.
     * <p>
     * If the instant is already at the floor then it is unchanged.
     *
     * @param instant the instant (in the millis from 1970-01-01T00:00:00Z)
     * @return the ceiling (highest whole unit) of this field
     */
    @Override
    public long d(long instant) {
        final long floor = e(instant);
        // An instant already on the floor is returned unchanged. Otherwise the ceiling is the
        // floor advanced by one unit.
        return (floor != instant) ? a(floor, 1) : instant;
    }

    /**
     * Gets the name of the field.
     *
     * @return the name
     */
    @Override
    public final String e() {
        return durationField.b();
    }

    /**
     * Returns whether this field is supported.
     *
     * @return true always
     */
    @Override
    public final boolean i() {
        return true;
    }

    /**
     * Ties go to the ceiling: with a floor of 0, a ceiling of 10 and an instant of 5, the result
     * is 10.
     */
    @Override
    public long f(final long instant) {
        final long floor = e(instant);
        final long ceiling = d(instant);
        final long diffFromFloor = instant - floor;
        final long diffToCeiling = ceiling - instant;
        if (diffToCeiling <= diffFromFloor) {
            // closer to ceiling or equidistant, so ceiling
            return ceiling;
        } else {
            return floor;
        }
    }

    @Override
    public final org.joda.time.d g() {
        return durationField;
    }

    /**
     * Ties go to the floor: with a floor of 0, a ceiling of 10 and an instant of 5, the result is
     * 0.
     */
    @Override
    public long h(final long instant) {
        final long floor = e(instant);
        final long ceiling = d(instant);
        final long diffFromFloor = instant - floor;
        final long diffToCeiling = ceiling - instant;
        if (diffFromFloor <= diffToCeiling) {
            // closer to floor or equidistant, so floor
            return floor;
        } else {
            return ceiling;
        }
    }

    /**
     * Gets the maximum value for this field at the instant.
     * <p>
     * This implementation returns the overall maximum value.
     *
     * @param instant  the instant used for resolving
     * @return the maximum value
     */
    public int getMaximumValueForInstant(final long instant) {
        // The instant is ignored, so the result is always the overall maximum.
        return c();
    }

    @Override
    public String toString() {
        return "DateTimeField[" + e() + ']';
    }

    //-----------------------------------------------------------------------
    /**
     * Get the textual value of this field.
     *
     * @param partial the partial instant to query
     * @param value the value to query
     * @param locale the locale to use for selecting a text symbol
     * @return the text value
     */
    public String getAsText(final org.joda.time.s partial, final int value, final Locale locale) {
        return a(value, locale);
    }

    /**
     * Get the short textual value of this field.
     *
     * @param partial the partial instant to query
     * @param value the value to query
     * @param locale the locale to use for selecting a text symbol
     * @return the text value
     */
    public String getAsShortText(final org.joda.time.s partial, final int value, final Locale locale) {
        return b(value, locale);
    }

    /**
     * Ties are broken on parity: a ceiling value of 4 keeps the ceiling, and a ceiling value of 3
     * gives the floor.
     */
    @Override
    public long g(final long instant) {
        final long floor = e(instant);
        final long ceiling = d(instant);

        final long diffFromFloor = instant - floor;
        final long diffToCeiling = ceiling - instant;

        if (diffFromFloor < diffToCeiling) {
            // Closer to floor.
            return floor;
        } else if (diffToCeiling < diffFromFloor) {
            // Closer to ceiling.
            return ceiling;
        } else {
            // equidistant: the ceiling wins when its value is even
            final int ceilingValue = a(ceiling);
            // The low-bit test also works for negative values, since -3 & 1 is 1.
            if ((ceilingValue & 1) == 0) {  // test last bit
                return ceiling;
            } else {
                return floor;
            }
        }
    }

    //-----------------------------------------------------------------------
    /**
     * Get the textual value of this field.
     *
     * @param partial the partial instant to query
     * @param locale the locale to use for selecting a text symbol
     * @return the text value
     */
    @Override
    public final String a(final org.joda.time.s partial, final Locale locale) {
        // The value is read from the partial using this field's duration type.
        return getAsText(partial, partial.b(g()), locale);
    }

    /**
     * Get the short textual value of this field.
     *
     * @param partial the partial instant to query
     * @param locale the locale to use for selecting a text symbol
     * @return the short text value
     */
    @Override
    public final String b(final org.joda.time.s partial, final Locale locale) {
        return getAsShortText(partial, partial.b(g()), locale);
    }

    //-----------------------------------------------------------------------
    /**
     * Get the textual value of this field.
     *
     * @param value the value to query
     * @param locale the locale to use for selecting a text symbol
     * @return the text value
     */
    @Override
    public String a(final int value, final Locale locale) {
        // Full text defaults to short text, so overriding only b(int, Locale) changes both.
        return b(value, locale);
    }

    /**
     * Get the short textual value of this field.
     *
     * @param value the value to query
     * @param locale the locale to use for selecting a text symbol
     * @return the short text value
     */
    @Override
    public String b(final int value, final Locale locale) {
        return Integer.toString(value);
    }

    @Override
    public long a(final long instant, final int value) {
        return a().a(instant, value);
    }

    @Override
    public long a(final long instant, final long duration) {
        return a().a(instant, duration);
    }

    @Override
    public long a(final long instant, final String text, final Locale locale) {
        // The locale is ignored and the text must be a plain decimal integer.
        return b(instant, parseInt(text, locale));
    }

    protected int parseInt(final String text, final Locale locale) {
        try {
            return Integer.parseInt(text);
        } catch (final NumberFormatException e) {
            // The raw text and this field's type are reported in the exception.
            throw new IllegalFieldValueException(g(), text);
        }
    }

    @Override
    public int a(final Locale locale) {
        // Returns the number of characters in the maximum: 59 gives 2. A negative maximum counts
        // its minus sign, so -5 gives 2.
        final int max = c();
        if (max >= 0) {
            if (max < 10) {
                return 1;
            } else if (max < 100) {
                return 2;
            } else if (max < 1000) {
                return 3;
            }
        }
        return Integer.toString(max).length();
    }

    @Override
    public org.joda.time.g b() {
        // Always null in this base class.
        return null;
    }

    /**
     * The default behaviour of textual fields is that they are
     * not lenient.
     *
     * @param instant milliseconds from 1970-01-01T00:00:00Z
     * @return false always
     */
    @Override
    public boolean b(final long instant) {
        return false;
    }
}
