/*
 * Adapts an SQLiteDatabase to DatabaseAccess.Supplier. of() stores the database, and each get()
 * call passes it to a static DatabaseAccess helper and returns whatever that helper yields.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseSupplier implements DatabaseAccess.Supplier {

    private final SQLiteDatabase database;

    private DatabaseSupplier(SQLiteDatabase database) {
        this.database = database;
    }

    public static DatabaseAccess.Supplier of(final SQLiteDatabase database) {
        return new DatabaseSupplier(database);
    }

    @Override
    public Object get() {
        return DatabaseAccess.access$6800(database);
    }
}
