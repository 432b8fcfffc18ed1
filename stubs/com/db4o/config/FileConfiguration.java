/*
 * Stand-in for db4o's FileConfiguration (see com.db4o.Db4oEmbedded): the storage the file is
 * read and written through.
 */
package com.db4o.config;

import com.db4o.io.FileStorage;
import com.db4o.io.Storage;

public class FileConfiguration {

    private Storage storage = new FileStorage();

    public void storage(Storage storage) {
        this.storage = storage;
    }

    public Storage getStorage() {
        return storage;
    }
}
