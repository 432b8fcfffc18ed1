/*
 * Immutable response holding the wait in milliseconds before the next request, compared by that
 * value.
 */
package unnamed;

final class LogResponse extends AbstractLogResponse {

  private final long waitMillis;

  LogResponse(long waitMillis) {
    this.waitMillis = waitMillis;
  }

  @Override
  public long getWaitMillis() {
    return waitMillis;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Any AbstractLogResponse with the same getWaitMillis counts as equal, whatever its class.
    if (!(obj instanceof AbstractLogResponse)) {
      return false;
    }
    AbstractLogResponse that = (AbstractLogResponse) obj;
    return this.waitMillis == that.getWaitMillis();
  }

  @Override
  public int hashCode() {
    long w = waitMillis;
    // Folds the 64-bit wait into 32 bits by XORing its high and low halves, then XORs with a
    // constant; for wait 1 this gives 1000003 ^ 1 = 1000002.
    return 1000003 ^ (int) (w ^ (w >>> 32));
  }

  @Override
  public String toString() {
    return "LogResponse{nextRequestWaitMillis=" + waitMillis + "}";
  }

}
