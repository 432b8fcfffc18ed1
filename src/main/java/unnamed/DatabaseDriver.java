/*
 * Hands out one shared instance that resolves the object store's file path inside the app's
 * database directory.
 */
package unnamed;

import com.philips.dreammapper.application.DreamMapperApp;

/**
 * Where the app's object store lives on the phone.
 */
public class DatabaseDriver {

    private static final String DATABASE_NAME = "dreammapper.db4o";
    /**
     * Created eagerly when the class loads.
     */
    private static final DatabaseDriver instance = new DatabaseDriver();

    public static DatabaseDriver getInstance() {
        return instance;
    }

    public String getDatabasePath() {
        return DreamMapperApp.getAppContext().getDatabasePath(DATABASE_NAME).getPath();
    }
}
