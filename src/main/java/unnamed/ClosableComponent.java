/*
 * Singleton-scoped abstract component exposing a Scheduler and an EventStore; close() closes only
 * the EventStore, and the Builder takes a Context before build().
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

import javax.inject.Singleton;

@Singleton
abstract class ClosableComponent implements Closeable{

    abstract Scheduler getHelper();

    abstract EventStore getEngine();

    @Override
    public void close() throws IOException {
        getEngine().close();
    }

    interface Builder {

        Builder setContext(Context context);

        ClosableComponent build();
    }
}
