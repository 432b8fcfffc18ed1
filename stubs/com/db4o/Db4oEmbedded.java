/*
 * Stand-in for db4o (not served by any registry): a small object store with only the members the
 * app calls. Objects are kept in memory and written, Java-serialized, to the given file through the
 * configured storage on each commit.
 */
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;

public class Db4oEmbedded {

    public static EmbeddedConfiguration newConfiguration() {
        return new EmbeddedConfiguration();
    }

    public static ObjectContainer openFile(EmbeddedConfiguration configuration, String path) {
        return new ObjectContainer(configuration.file().getStorage(), path);
    }
}
