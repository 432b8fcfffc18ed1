package unnamed;

import java.util.Date;

/**
 * Converter for a java.util.Date object.
 *
 */
final class DateConverter extends BaseConverter implements InstantConverter, PartialConverter {

    /**
     * Singleton instance of converter.
     */
    static final DateConverter INSTANCE = new DateConverter();

    /**
     * Restricted constructor.
     */
    protected DateConverter() {
        super();
    }

    /**
     * Gets the type that this converter handles.
     *
     * @return Date.class
     */
    @Override
    public Class<?> getSupportedType() {
        return Date.class;
    }

    /**
     * Extracts the millis from the object as defined by {@code Date.getTime()}.
     * <p/>
     * This method does not use the chronology.
     *
     */
    @Override
    public long getInstantMillis(Object object, org.joda.time.a chrono) {
        // The chronology is ignored. A non-Date argument throws ClassCastException, and a null
        // argument throws NullPointerException.
        return ((Date) object).getTime();
    }

}
