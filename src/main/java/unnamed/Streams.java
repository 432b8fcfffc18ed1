/*
 * Provides static JSON helpers over Gson. parse reads one element from a JsonReader and turns
 * low-level reader errors into Gson's unchecked exceptions. write passes an element and a writer
 * to the same element adapter. asWriter lets any Appendable be used where a Writer is required.
 * The private AppendableWriter forwards character arrays through one reused CharSequence view
 * rather than building a String on each call.
 */
package unnamed;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

public final class Streams {
    public static com.google.gson.l parse(JsonReader reader) {
        // Stays true only while the first peek has not returned, so only an EOF on that peek
        // counts as an empty document.
        boolean lenient = true;
        try {
            try {
                if (false) {
                    throw (EOFException) null;
                } else if (false) {
                    throw (MalformedJsonException) null;
                } else {
                    reader.peek();
                    lenient = false;
                    return GsonTypeAdapters.JSON_ELEMENT.a(reader);
                }
            } catch (EOFException e) {
                // An empty document yields the null element; an early end after content is a syntax error.
                if (!lenient) {
                    throw new JsonSyntaxException(e);
                }
                return com.google.gson.m.a;
            }
        } catch (MalformedJsonException e2) {
            // The EOF case is handled by the inner catch, so only other reader errors reach here.
            // Malformed input and bad numbers become JsonSyntaxException, and the remaining I/O
            // errors become JsonIOException.
            throw new JsonSyntaxException(e2);
        } catch (IOException e3) {
            throw new JsonIOException(e3);
        } catch (NumberFormatException e4) {
            throw new JsonSyntaxException((Throwable) e4);
        }
    }

    public static void write(com.google.gson.l element, JsonWriter writer) {
        GsonTypeAdapters.JSON_ELEMENT.a(writer, element);
    }

    public static Writer asWriter(Appendable appendable) {
        // A Writer is returned as it is; only other Appendables are wrapped.
        return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
    }

    private static final class AppendableWriter extends Writer {
        private final Appendable appendable;
        private final CharArrayBuffer buffer = new CharArrayBuffer();

        AppendableWriter(Appendable appendable) {
            this.appendable = appendable;
        }

        public void write(char[] chars, int offset, int length) throws IOException {
            this.buffer.chars = chars;
            // The buffer is pointed at the caller's array, and the range is given as start and
            // end. For example, offset 2 and length 3 append positions 2 to 5. length() reports
            // the whole array, not the written range.
            this.appendable.append(this.buffer, offset, length + offset);
        }

        /**
         * Both flush and close do nothing, so the wrapped appendable is never flushed or closed
         * through this writer.
         */
        public void flush() {
        }

        public void close() {
        }

        public void write(int i) throws IOException {
            this.appendable.append((char) i);
        }

        static class CharArrayBuffer implements CharSequence {
            char[] chars;

            CharArrayBuffer() {
            }

            public int length() {
                return this.chars.length;
            }

            public char charAt(int i) {
                return this.chars[i];
            }

            public CharSequence subSequence(int start, int end) {
                // Copies the requested range into a new String, so the result does not depend on
                // later writes that replace chars.
                return new String(this.chars, start, end - start);
            }
        }
    }
}
