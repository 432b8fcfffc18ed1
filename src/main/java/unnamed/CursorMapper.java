/*
 * Adapts a key map into a DatabaseAccess.CursorFunction that hands each cursor, together with that
 * map, to DatabaseAccess.applyMapping.
 */
package unnamed;

import android.database.Cursor;

import java.util.Map;

/** Function that applies a map to a cursor. */
final class CursorMapper implements DatabaseAccess.CursorFunction {

  private final Map mapping;

  private CursorMapper(Map mapping) {
    this.mapping = mapping;
  }

  public static DatabaseAccess.CursorFunction of(Map mapping) {
    return new CursorMapper(mapping);
  }

  @Override
  public Object apply(Object cursor) {
    return DatabaseAccess.applyMapping(mapping, (Cursor) cursor);
  }
}
