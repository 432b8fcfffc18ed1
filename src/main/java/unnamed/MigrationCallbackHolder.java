/*
 * Stateless singleton callback whose onMigrate forwards the database straight to
 * DatabaseHelper.migrate; getInstance always returns the one shared instance.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class MigrationCallbackHolder implements DatabaseHelper.Callback {
  private static final MigrationCallbackHolder INSTANCE = new MigrationCallbackHolder();

  private MigrationCallbackHolder() {}

  public static DatabaseHelper.Callback getInstance() {
    return INSTANCE;
  }

  @Override
  public void onMigrate(SQLiteDatabase db) {
    DatabaseHelper.migrate(db);
  }
}
