/*
 * Singleton converter whose getSupportedType reports org.joda.time.p; everything else comes from
 * BaseConverter.
 */
package unnamed;

class PeriodConverter extends BaseConverter implements IntervalConverter, Marked {

    static final PeriodConverter INSTANCE = new PeriodConverter();

    protected PeriodConverter() {
        super();
    }

    @Override
    public Class<?> getSupportedType() {
        return org.joda.time.p.class;
    }

}
