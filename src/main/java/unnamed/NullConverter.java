/*
 * Converter reached through the shared INSTANCE; its a() always returns null.
 */
package unnamed;

class NullConverter extends BaseConverter implements InstantConverter, PartialConverter, IntervalConverter, Marked, InstantConverter2 {

    static final NullConverter INSTANCE = new NullConverter();

    protected NullConverter() {
        super();
    }

    @Override
    public Class<?> a() {
        return null;
    }

}
