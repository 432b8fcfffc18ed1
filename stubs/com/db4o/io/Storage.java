/*
 * Stand-in for db4o's Storage (see com.db4o.Db4oEmbedded): reads and writes a database file's
 * bytes; storages wrap one another.
 */
package com.db4o.io;

import java.io.IOException;

public interface Storage {

    /**
     * The file's bytes, or null when there is no such file.
     */
    byte[] read(String path) throws IOException;

    void write(String path, byte[] data) throws IOException;
}
