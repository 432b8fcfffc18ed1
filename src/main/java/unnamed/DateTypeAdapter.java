/*
 * Converts java.util.Date to and from JSON strings for Gson. Reading tries several DateFormat
 * instances in order, then a fallback parser, while writing always uses the first, US-locale
 * format, so written values read back through the first parser. Parsing and formatting share one
 * list of non-thread-safe DateFormat objects, so both are synchronized on the adapter.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DateTypeAdapter extends TypeAdapter<Date>
{

    /**
     * Matches only the exact raw type Date; returning null for any other type lets Gson ask its
     * other factories, so subclasses of Date are not handled here.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory()
    {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
        {
            return type.getRawType() == Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
        }

    };

    /**
     * Style 2 is DateFormat.MEDIUM for both date and time. The US format always comes first; the
     * default-locale format is added only when the default locale is not US, and a further format
     * is added on Java 9 or later.
     */
    public DateTypeAdapter()
    {
        formats = new ArrayList<>();


        formats.add(DateFormat.getDateTimeInstance(2, 2, Locale.US));
        if(!Locale.getDefault().equals(Locale.US))
            formats.add(DateFormat.getDateTimeInstance(2, 2));
        if(VersionHelper.isJava9OrLater())
            formats.add(DateFormatProvider.getDateTimeFormat(2, 2));

    }

    /**
     * Reads a date string, or returns null for a JSON null.
     */
    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return parseDate(in.nextString());
    }

    /**
     * Tries each configured format in turn, then the fallback parser.
     *
     * @throws com.google.gson.JsonSyntaxException if no format can parse the value
     */
    private synchronized Date parseDate(String s) {
        // DateFormat.parse returns on the first format that parses the text; a ParseException just
        // moves on to the next format.
        for (DateFormat dateFormat : formats) {
            try {
                return dateFormat.parse(s);
            } catch (ParseException e) {
                // try the next format
            }
        }
        try {
            return DateParser.parse(s, new ParsePosition(0));
        } catch (ParseException e) {
            throw new JsonSyntaxException(s, e);
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // Always the US format at index 0, whatever the default locale.
        String dateFormatAsString = formats.get(0).format(value);
        out.value(dateFormatAsString);
    }

    private final List<DateFormat> formats;

}
