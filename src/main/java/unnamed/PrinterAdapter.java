/*
 * Adapts a DateTimePrinter to the DurationPrinter interface by forwarding each call to it. Both
 * print methods send StringBuffer and Writer targets straight to the printer. Any other Appendable
 * gets the output built in a temporary StringBuffer and appended afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

class PrinterAdapter implements DurationPrinter {

    private final DateTimePrinter printer;

    private PrinterAdapter(DateTimePrinter printer) {
        this.printer = printer;
    }

    /**
     * Wraps the given printer.
     */
    static DurationPrinter wrap(DateTimePrinter printer) {
        // A null printer yields null, not an adapter wrapping null.
        return (printer == null ? null : new PrinterAdapter(printer));
    }

    @Override
    public int estimateMaxLength() {
        return printer.estimateMaxLength();
    }

    @Override
    public void printTo(Appendable buf, long durationMillis,
                        org.joda.time.a chrono, int millisOfSecond,
                        org.joda.time.f displayZone, Locale locale) throws IOException {

        // StringBuffer is checked before Writer; a StringBuilder matches neither and takes the
        // fallback path.
        if (buf instanceof StringBuffer) {
            StringBuffer strBuf = (StringBuffer) buf;
            printer.printTo(strBuf, durationMillis, chrono,
                    millisOfSecond, displayZone, locale);

        } else if (buf instanceof Writer) {
            Writer out = (Writer) buf;
            printer.printTo(out, durationMillis, chrono,
                    millisOfSecond, displayZone, locale);

        } else {
            // Fall back to StringBuffer implementation.
            StringBuffer strBuf = new StringBuffer(estimateMaxLength());
            // The buffer is presized from estimateMaxLength and its whole content is appended in
            // one call, so nothing reaches buf until printing finishes.
            printer.printTo(strBuf, durationMillis, chrono,
                    millisOfSecond, displayZone, locale);
            buf.append(strBuf);
        }
    }

    @Override
    public void printPeriod(Appendable buf, org.joda.time.s period, Locale locale) throws IOException {
        if (buf instanceof StringBuffer) {
            StringBuffer strBuf = (StringBuffer) buf;
            printer.printPeriod(strBuf, period, locale);

        } else if (buf instanceof Writer) {
            Writer out = (Writer) buf;
            printer.printPeriod(out, period, locale);

        } else {
            // Fall back to StringBuffer implementation.
            StringBuffer strBuf = new StringBuffer(estimateMaxLength());
            // Same fallback as printTo: print into a buffer first, then append it once.
            printer.printPeriod(strBuf, period, locale);
            buf.append(strBuf);
        }
    }
}
