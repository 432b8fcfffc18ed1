/*
 * Stand-in for db4o's FileStorage (see com.db4o.Db4oEmbedded): the file system.
 */
package com.db4o.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileStorage implements Storage {

    @Override
    public byte[] read(String path) throws IOException {
        File file = new File(path);
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    @Override
    public void write(String path, byte[] data) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Rewrites the whole file on each call, unlike db4o, which writes blocks at offsets.
        Files.write(file.toPath(), data);
    }
}
