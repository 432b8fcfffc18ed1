/*
 * Singleton CursorFunction whose apply rethrows its argument through DatabaseStore.rethrow.
 */
package unnamed;

final class ThrowingFunction implements DatabaseStore.CursorFunction {

    private static final ThrowingFunction INSTANCE = new ThrowingFunction();

    private ThrowingFunction() {
    }

    public static DatabaseStore.CursorFunction getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object rethrowable) {
        DatabaseStore.rethrow((Throwable) rethrowable);
        // Ends the method without returning a value; if rethrow did return, this would throw
        // NullPointerException.
        throw null;
    }
}
