/*
 * Builds and caches per-locale date text tables for formatting and parsing eras, months, weekdays
 * and AM/PM markers. Each instance reads the platform's DateFormatSymbols once, re-indexes
 * weekdays and months to field values (weekday 1 is Monday through 7 Sunday, month 1 through 12),
 * and fills case-insensitive maps from every full name, short name and numeric string to its field
 * value. The get methods index those arrays, the parse methods look text up in the maps, and the
 * max-length values give the widest text of each kind.
 */
package unnamed;

import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeUtils;
import org.joda.time.IllegalFieldValueException;

class DateTimeSymbols
{

    /**
     * Shared across threads; one entry per locale, created lazily by getInstance.
     */
    private static ConcurrentMap<Locale, DateTimeSymbols> instances = new ConcurrentHashMap<Locale, DateTimeSymbols>();
    private final String eras[];
    /**
     * Indexed by weekday value 1 to 7; slot 0 is null.
     */
    private final String weekdays[];
    private final String shortWeekdays[];
    /**
     * Indexed by month value 1 to 12; slot 0 is null.
     */
    private final String months[];
    private final String shortMonths[];
    private final String amPmStrings[];
    /**
     * Uses case-insensitive ordering, so "JAN" and "jan" find the same entry.
     */
    private final TreeMap<String, Integer> eraParseMap;
    private final TreeMap<String, Integer> weekdayParseMap;
    private final TreeMap<String, Integer> monthParseMap;
    private final int maxEraLength;
    private final int maxWeekdayLength;
    private final int maxMonthLength;
    private final int maxAmPmLength;

    /**
     * A null locale means the default locale. Two threads may both build an instance, but
     * putIfAbsent keeps only the first stored one, and both callers return that one.
     */
    static DateTimeSymbols getInstance(Locale locale)
    {
        if(locale == null)
            locale = Locale.getDefault();
        DateTimeSymbols dtSymbols = instances.get(locale);
        if(dtSymbols == null)
        {
            dtSymbols = new DateTimeSymbols(locale);
            DateTimeSymbols temp = instances.putIfAbsent(locale, dtSymbols);
            if(temp != null)
                dtSymbols = temp;
        }
        return dtSymbols;
    }

    private DateTimeSymbols(Locale locale)
    {
        DateFormatSymbols dfs = DateTimeUtils.getDateFormatSymbols(locale);
        eras = dfs.getEras();
        weekdays = toIsoWeekdays(dfs.getWeekdays());
        shortWeekdays = toIsoWeekdays(dfs.getShortWeekdays());
        months = toOneBasedMonths(dfs.getMonths());
        shortMonths = toOneBasedMonths(dfs.getShortMonths());
        amPmStrings = dfs.getAmPmStrings();
        // Boxed values 0 to 12 are shared by every map; addNames pairs each name with the value at
        // its own array index, so arrays passed to it must have at most 13 slots.
        Integer integers[] = new Integer[13];
        for(int i = 0; i < 13; i++)
            integers[i] = Integer.valueOf(i);

        eraParseMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        addNames(eraParseMap, eras, integers);
        // English also accepts BCE and CE, mapped to era values 0 and 1.
        if("en".equals(locale.getLanguage()))
        {
            eraParseMap.put("BCE", integers[0]);
            eraParseMap.put("CE", integers[1]);
        }
        weekdayParseMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Short names are added after full names, so if both spell the same text, the short-name
        // entry is the one kept.
        addNames(weekdayParseMap, weekdays, integers);
        addNames(weekdayParseMap, shortWeekdays, integers);
        // Weekdays also parse from "1" to "7", and months from "1" to "12".
        addNumericNames(weekdayParseMap, 1, 7, integers);
        monthParseMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        addNames(monthParseMap, months, integers);
        addNames(monthParseMap, shortMonths, integers);
        addNumericNames(monthParseMap, 1, 12, integers);
        maxEraLength = maxLength(eras);
        maxWeekdayLength = maxLength(weekdays);
        maxLength(shortWeekdays);
        maxMonthLength = maxLength(months);
        maxLength(shortMonths);
        maxAmPmLength = maxLength(amPmStrings);
    }

    /**
     * The platform array is Sunday-first from index 1. For example, i=1 takes saDays[2] (Monday),
     * i=6 takes saDays[7] (Saturday), and i=7 wraps to saDays[1] (Sunday).
     */
    private static String[] toIsoWeekdays(String saDays[])
    {
        String saIsoDays[] = new String[8];
        for(int i = 1; i < 8; i++)
            saIsoDays[i] = saDays[i >= 7 ? 1 : i + 1];

        return saIsoDays;
    }

    /**
     * The platform array is zero-based; index i-1 moves to i, so January lands at 1, and any entry
     * past the twelfth is dropped.
     */
    private static String[] toOneBasedMonths(String saMonths[])
    {
        String saOneBasedMonths[] = new String[13];
        for(int i = 1; i < 13; i++)
            saOneBasedMonths[i] = saMonths[i - 1];

        return saOneBasedMonths;
    }

    /**
     * Skips null slots, such as the empty slot 0 of the re-indexed arrays; an empty or all-null
     * array gives 0.
     */
    private static int maxLength(String saValues[])
    {
        int max = 0;
        int i = saValues.length;
        do
        {
            if(--i < 0)
                break;
            String saTest = saValues[i];
            if(saTest != null)
            {
                int len = saTest.length();
                if(len > max)
                    max = len;
            }
        } while(true);
        return max;
    }

    /**
     * Walks from the last index down, so when two names in one array are equal ignoring case, the
     * lower index is put last and wins.
     */
    private static void addNames(TreeMap<String, Integer> map, String saNames[], Integer values[])
    {
        int i = saNames.length;
        do
            if(--i >= 0)
            {
                String saName = saNames[i];
                if(saName != null)
                    map.put(saName, values[i]);
            } else
            {
                return;
            }
        while(true);
    }

    /**
     * min and max must stay within 0 to 12, the range of the values array.
     */
    private static void addNumericNames(TreeMap<String, Integer> map, int min, int max, Integer values[])
    {
        for(int i = min; i <= max; i++)
            map.put(String.valueOf(i).intern(), values[i]);

    }

    /**
     * Each get method indexes its array directly: weekdays take 1 to 7 and months 1 to 12, index 0
     * returns null, and anything outside the array throws.
     */
    public String getEra(int index)
    {
        return eras[index];
    }

    public int getMaxEraLength()
    {
        return maxEraLength;
    }

    public String getMonth(int index)
    {
        return months[index];
    }

    public int getMaxMonthLength()
    {
        return maxMonthLength;
    }

    public String getShortMonth(int index)
    {
        return shortMonths[index];
    }

    public String getWeekday(int index)
    {
        return weekdays[index];
    }

    public int getMaxWeekdayLength()
    {
        return maxWeekdayLength;
    }

    public String getShortWeekday(int index)
    {
        return shortWeekdays[index];
    }

    public String getAmPm(int index)
    {
        return amPmStrings[index];
    }

    public int getMaxAmPmLength()
    {
        return maxAmPmLength;
    }

    /**
     * Text not in the map, compared ignoring case, throws IllegalFieldValueException for the era
     * field; parseMonth and parseWeekday work the same way for their fields.
     */
    public int parseEra(String text)
    {
        Integer era = eraParseMap.get(text);
        if(era == null)
            throw new IllegalFieldValueException(DateTimeFieldType.era(), text);
        else
            return era.intValue();
    }

    public int parseMonth(String text)
    {
        Integer month = monthParseMap.get(text);
        if(month == null)
            throw new IllegalFieldValueException(DateTimeFieldType.monthOfYear(), text);
        else
            return month.intValue();
    }

    public int parseWeekday(String text)
    {
        Integer day = weekdayParseMap.get(text);
        if(day == null)
            throw new IllegalFieldValueException(DateTimeFieldType.dayOfWeek(), text);
        else
            return day.intValue();
    }

    /**
     * Scans the markers from last to first with a case-insensitive compare and returns the first
     * matching index; a null or unknown text ends in the exception.
     */
    public int parseAmPm(String text)
    {
        for(int i = amPmStrings.length; --i >= 0;)
            if(amPmStrings[i].equalsIgnoreCase(text))
                return i;

        throw new IllegalFieldValueException(DateTimeFieldType.halfdayOfDay(), text);
    }

}
