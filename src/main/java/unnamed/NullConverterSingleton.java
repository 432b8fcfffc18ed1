/*
 * A single shared converter that reports org.joda.time.t as its supported type and adds nothing
 * else to its base.
 */
package unnamed;

class NullConverterSingleton
    extends BaseConverter
    implements Marked
{

    static final NullConverterSingleton INSTANCE = new NullConverterSingleton();

    protected NullConverterSingleton()
    {
    }

    @Override
    public Class<?> getSupportedType() {
        return org.joda.time.t.class;
    }

}
