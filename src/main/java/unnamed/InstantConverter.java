package unnamed;

/**
 * Turns a supported object into a millisecond instant and the chronology to read it with, given
 * the caller's chronology.
 */
public interface InstantConverter extends ConverterInterface {

  /**
   * Extracts a millisecond instant from the specified object.
   *
   * @param object the object to convert
   * @param chrono the chronology to use
   * @return the millisecond instant from the object
   */
  long getInstantMillis(Object object, org.joda.time.a chrono);

  /**
   * Extracts a chronology from the specified object.
   *
   * @param object the object to convert
   * @param chrono the chronology passed in
   * @return the chronology
   */
  org.joda.time.a getChronology(Object object, org.joda.time.a chrono);

}
