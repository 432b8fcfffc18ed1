/*
 * Value object holding a list of LogRequest items; equality, hashing and toString all derive from
 * that one list.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

final class BatchedLogRequest extends BatchedLogRequestBase {

  private final List<LogRequest> logRequests;

  BatchedLogRequest(List<LogRequest> logRequests) {
    // Null is rejected here so getLogRequests, equals and hashCode can use the field unchecked.
    if (logRequests == null) {
      throw new NullPointerException("Null logRequests");
    }
    this.logRequests = logRequests;
  }

  @Override
  @NonNull
  public List<LogRequest> getLogRequests() {
    return logRequests;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any BatchedLogRequestBase, not only this class, and compares the lists through the
    // getter.
    if (o instanceof BatchedLogRequestBase) {
      BatchedLogRequestBase that = (BatchedLogRequestBase) o;
      return this.logRequests.equals(that.getLogRequests());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // For an empty list, whose hash is 1, the result is 1000003 ^ 1 = 1000002.
    h *= 1000003;
    h ^= this.logRequests.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "BatchedLogRequest{"
        + "logRequests=" + logRequests
        + "}";
  }

}
