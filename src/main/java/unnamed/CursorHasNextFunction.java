/*
 * Supplies one shared, stateless function that advances a database cursor by one row and reports
 * whether that row existed.
 */
package unnamed;

import android.database.Cursor;

final class CursorHasNextFunction
    implements DatabaseAccess.CursorFunction
{

    private static final CursorHasNextFunction INSTANCE = new CursorHasNextFunction();

    public static DatabaseAccess.CursorFunction getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Object apply(Object cursor)
    {
        // moveToNext moves the cursor as a side effect, so each call consumes a row and yields
        // false once the rows run out.
        return Boolean.valueOf(((Cursor) (cursor)).moveToNext());
    }

    private CursorHasNextFunction()
    {
    }

}
