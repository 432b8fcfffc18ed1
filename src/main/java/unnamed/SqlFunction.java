/*
 * Holds a SQL string and, when applied to a database, hands both to a SqliteStore helper and
 * returns its result.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class SqlFunction implements SqliteStore.CursorFunction {
  private final String sql;

  private SqlFunction(String sql) {
    this.sql = sql;
  }

  public static SqliteStore.CursorFunction create(String sql) {
    return new SqlFunction(sql);
  }

  @Override
  public Object apply(Object input) {
    return SqliteStore.access$6900(sql, (SQLiteDatabase) input);
  }
}
