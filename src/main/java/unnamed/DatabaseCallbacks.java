/*
 * Stateless singleton migration callback whose only work is creating the events table through
 * EventsDatabase when the database is created; getInstance always returns the same object.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseCallbacks implements EventsDatabase.MigrationCallback {

    private static final DatabaseCallbacks INSTANCE = new DatabaseCallbacks();

    private DatabaseCallbacks() {}

    public static EventsDatabase.MigrationCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        EventsDatabase.createEventDbTableApi21AndAbove(db);
    }
}
