/*
 * Stand-in for db4o's CachingStorage (see com.db4o.Db4oEmbedded): keeps the last bytes read or
 * written for each file, so a read after a write does not go to the wrapped storage.
 */
package com.db4o.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CachingStorage implements Storage {

    private final Storage storage;
    private final Map<String, byte[]> cache = new HashMap<>();

    public CachingStorage(Storage storage) {
        this.storage = storage;
    }

    @Override
    public synchronized byte[] read(String path) throws IOException {
        if (!cache.containsKey(path)) {
            cache.put(path, storage.read(path));
        }
        return cache.get(path);
    }

    @Override
    public synchronized void write(String path, byte[] data) throws IOException {
        storage.write(path, data);
        cache.put(path, data);
    }
}
