/*
 * Converts String objects to instants, supplying one shared instance that reports String as its
 * supported type.
 */
package unnamed;

import org.joda.time.Chronology;

class StringConverter
    extends BaseConverter
    implements InstantConverter, PartialConverter, IntervalConverter, Marked, DurationConverter
{

    static final StringConverter INSTANCE = new StringConverter();

    protected StringConverter()
    {
    }


    /**
     * Parses the string into milliseconds using the given chronology.
     */
    @Override
    public long getInstantMillis(Object object, Chronology chronology)
    {
        // A non-String argument fails the cast with ClassCastException. The parser takes the given
        // chronology before parsing, so the text is read in that calendar system, and parse errors
        // propagate to the caller.
        String str = (String) object;
        return DateTimeFormats.dateTimeParser().withChronology(chronology).parseMillis(str);
    }

    /**
     * Returns String.class.
     */
    @Override
    public Class<?> getSupportedType() {
        return String.class;
    }

}
