/*
 * Computes retry delays that grow geometrically, as initialDelayMillis times multiplier raised to
 * the retry count.
 */
package unnamed;

public class ExponentialBackoff implements BackoffPolicy {
  private final long initialDelayMillis;
  private final int multiplier;

  public ExponentialBackoff(long initialDelayMillis, int multiplier) {
    this.initialDelayMillis = initialDelayMillis;
    this.multiplier = multiplier;
  }

  @Override
  public long getDelayMillis(int retries) {
    // With 500 ms and multiplier 2, retry 3 gives 500 * 8 = 4000 ms; the cast drops any fraction.
    return (long)(initialDelayMillis * Math.pow(multiplier, retries));
  }
}
