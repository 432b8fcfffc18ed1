/*
 * Stateless singleton function that turns a Cursor into a stored object through
 * SqliteStore.fromCursor. A non-Cursor argument fails the cast with ClassCastException.
 */
package unnamed;

import android.database.Cursor;

final class CursorMapper2 implements SqliteStore.CursorFunction {
  private static final CursorMapper2 INSTANCE = new CursorMapper2();

  private CursorMapper2() {}

  public static SqliteStore.CursorFunction getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object cursor) {
    return SqliteStore.fromCursor((Cursor) cursor);
  }
}
