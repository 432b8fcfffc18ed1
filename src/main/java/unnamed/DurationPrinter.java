/*
 * Contract for writing a duration or a period into an Appendable with a locale, and for reporting
 * a length estimate; both writing methods may throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.util.Locale;

interface DurationPrinter {

    void printTo(
            Appendable buf, long durationMillis, org.joda.time.a chrono,
            int minDigits, org.joda.time.f fieldType, Locale locale) throws IOException;

    void printPeriod(Appendable buf, org.joda.time.s period, Locale locale)
            throws IOException;

    int estimateMaxLength();
}
