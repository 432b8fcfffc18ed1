/*
 * Captures an id as a DatabaseAccess.CursorFunction: apply casts its input to SQLiteDatabase and
 * returns DatabaseAccess.access$7300(id, database). Instances come only from of().
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseFunction implements DatabaseAccess.CursorFunction {
    private final long id;

    private DatabaseFunction(long id) {
        this.id = id;
    }

    public static DatabaseAccess.CursorFunction of(long id) {
        return new DatabaseFunction(id);
    }

    @Override
    public Object apply( Object input) {
        return DatabaseAccess.access$7300(this.id, (SQLiteDatabase) input);
    }
}
