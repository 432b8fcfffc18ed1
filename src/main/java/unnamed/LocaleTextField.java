/*
 * Gives the month-of-year field its locale text by looking names up in the cached DateTimeSymbols
 * for the locale. Indexes run 1 to 12, and parsing accepts full names, short names or "1" to "12",
 * ignoring case, and throws IllegalFieldValueException for other text.
 */
package unnamed;

import java.util.Locale;

final class LocaleTextField extends DayOfWeekInMonthField
{

    LocaleTextField(BasicChronology basicchronology)
    {
        super(basicchronology, 2);
    }

    @Override
    public String getShortText(int i, Locale locale)
    {
        return DateTimeSymbols.getInstance(locale).getShortMonth(i);
    }

    @Override
    public String getText(int i, Locale locale)
    {
        return DateTimeSymbols.getInstance(locale).getMonth(i);
    }

    @Override
    protected int parseText(String s, Locale locale)
    {
        return DateTimeSymbols.getInstance(locale).parseMonth(s);
    }

    @Override
    public int getMaximumTextLength(Locale locale)
    {
        return DateTimeSymbols.getInstance(locale).getMaxMonthLength();
    }
}
