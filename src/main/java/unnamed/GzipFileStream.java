package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Creates gzip-compressed file output streams.
 */
public class GzipFileStream extends FileWriterBase {
    /**
     * @throws IOException if the base writer cannot be created.
     */
    public GzipFileStream(Context context, File parent, String base, String extension) throws IOException {
        super(context, parent, base, extension);
    }

    /**
     * Opens a gzip-compressed stream to the given file. I/O errors are rethrown
     * without being declared.
     *
     * @param file the output file to open.
     * @return the opened output stream.
     */
    @Override
    public OutputStream openOutputStream(File file) {
        // Any failure, checked or not, leaves this method unchanged, because the method's
        // signature cannot declare IOException.
        try {
            return new GZIPOutputStream(new FileOutputStream(file));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so the cast lets a checked exception
     * through undeclared. It always throws and never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
