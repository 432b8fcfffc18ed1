/*
 * Contract for writing a date-time as text to a StringBuffer or a Writer, either from a
 * millisecond instant plus display offset and zone or from an s value, with an estimated printed
 * length.
 */
package unnamed;

import java.io.Writer;
import java.util.Locale;

public interface DateTimeTextPrinter {
    
    int estimatePrintedLength();
    
    void printTo(StringBuffer buf, long instant, org.joda.time.a chrono,
                  int displayOffset, org.joda.time.f displayZone, Locale locale);

    void printTo(Writer out, long instant, org.joda.time.a chrono,
                 int displayOffset, org.joda.time.f displayZone, Locale locale);

    void printTo(StringBuffer buf, org.joda.time.s instant, Locale locale);

    void printTo(Writer out, org.joda.time.s instant, Locale locale);

}
