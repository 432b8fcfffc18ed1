/*
 * Keeps a byte queue in one file and a directory of rolled-over batch files beside it, both under
 * one parent directory. add appends items to the queue. rollTo moves the current queue file into
 * the directory under a new name and starts a fresh queue at the same path. peekFiles and
 * deleteFiles then hand out and remove the rolled files. The constructor opens the queue first and
 * then creates the directory if it is missing.
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileWriterBase implements QueueStore {
    private final Context context;

    private final File parentDirectory;
    private final File queueFile;
    private final String dirName;
    private File directory;
    private QueueFile queue;

    public FileWriterBase(Context context, File parentDirectory, String fileName, String dirName) throws IOException {
        this.context = context;
        this.parentDirectory = parentDirectory;
        this.dirName = dirName;
        this.queueFile = new File(this.parentDirectory, fileName);
        this.queue = new QueueFile(queueFile);

        ensureDirectory();
    }

    private void ensureDirectory() {
        directory = new File(parentDirectory, dirName);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    @Override
    public void add(byte[] data) throws IOException {
        queue.add(data);
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public List<File> files() {
        return Arrays.asList(directory.listFiles());
    }

    @Override
    public void clear() {
        try {
            // A failed close is ignored so the queue file is still deleted. The queue object is
            // not reopened here.
            queue.close();
        } catch (IOException ignored) {
        }
        queueFile.delete();
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public void rollTo(String fileName) throws IOException {
        // The queue is closed before its file is copied. The finally block reopens a QueueFile at
        // the same path whether or not the copy succeeds, so queue is replaced after every call.
        // If the copy throws, the source is not deleted and the reopened queue keeps its old
        // contents.
        queue.close();
        try {
            copyFile(queueFile, new File(directory, fileName));
        } finally {
            queue = new QueueFile(queueFile);
        }
    }

    // Copies the queue file into the target and deletes the source after a successful copy.
    private void copyFile(File src, File dst) throws IOException {
        OutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(src);
            fos = openOutput(dst);
            byte[] buffer = new byte[1024];
            IoUtils.copy(fis, fos, buffer);
        } finally {
            IoUtils.closeQuietly(fis, "Failed to close file input stream");
            IoUtils.closeQuietly((Closeable) fos, "Failed to close output stream");
        }
        src.delete();
    }

    @Override
    public List<File> peekFiles(int n) {
        List<File> stringBatch = new ArrayList<>();
        File[] innerDirs = directory.listFiles();

        // Files come in listFiles order, which is not guaranteed to be sorted. The size check runs
        // after each add, so an n of 0 still returns one file when the directory has any.
        for (File f : innerDirs) {
            stringBatch.add(f);

            if (stringBatch.size() >= n) {
                break;
            }
        }
        return stringBatch;
    }

    @Override
    public void deleteFiles(List<File> fileList) {
        for (File n : fileList) {
            // Each file is logged by name before it is deleted.
            IoUtils.logDebug(context, String.format("deleting sent analytics file %s", n.getName()));
            n.delete();
        }
    }

    @Override
    public boolean hasRoom(int batchSize, int itemBytes) {
        return queue.hasRoom(batchSize, itemBytes);
    }

    public OutputStream openOutput(File dest) {
        throw null;
    }
}
