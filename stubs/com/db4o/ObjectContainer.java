/*
 * Stand-in for db4o's ObjectContainer (see Db4oEmbedded): stores, deletes and queries objects by
 * identity, and commits them to its file.
 */
package com.db4o;

import com.db4o.config.CommonConfiguration;
import com.db4o.io.Storage;
import com.db4o.query.Query;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ObjectContainer {

    private final Storage storage;
    private final String path;
    private final List<Object> objects = new ArrayList<>();
    private final CommonConfiguration settings = new CommonConfiguration();

    @SuppressWarnings("unchecked")
    ObjectContainer(Storage storage, String path) {
        this.storage = storage;
        this.path = path;
        try {
            byte[] data = storage.read(path);
            if (data != null) {
                // This stub reads the objects back with Java serialization, so every stored class
                // must be Serializable; db4o has no such need.
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
                    objects.addAll((List<Object>) in.readObject());
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot open " + path, e);
        }
    }

    public synchronized void store(Object object) {
        // In this stub a second store of an object already held does nothing, while db4o writes
        // the object's current state again.
        if (indexOf(object) < 0) {
            objects.add(object);
        }
    }

    public synchronized void delete(Object object) {
        int index = indexOf(object);
        if (index >= 0) {
            objects.remove(index);
        }
    }

    public synchronized void commit() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(objects));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialize the stored objects", e);
        }
        try {
            storage.write(path, bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + path, e);
        }
    }

    public synchronized <T> ObjectSet<T> query(Class<T> type) {
        ObjectSet<T> result = new ObjectSet<>();
        for (Object object : objects) {
            if (type.isInstance(object)) {
                result.add(type.cast(object));
            }
        }
        return result;
    }

    public synchronized Query query() {
        return new Query(new ArrayList<>(objects));
    }

    /** db4o's extended view of the container; the stand-in is its own. */
    public ObjectContainer ext() {
        return this;
    }

    /** The open container's own settings, apart from the configuration it was opened with. */
    public CommonConfiguration configure() {
        return settings;
    }

    private int indexOf(Object object) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == object) {
                return i;
            }
        }
        return -1;
    }
}
