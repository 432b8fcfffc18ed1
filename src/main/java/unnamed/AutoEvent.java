/*
 * Immutable value implementation of Event that holds an optional integer code, a required payload
 * and a required priority. The constructor rejects a null payload or priority, so equals and
 * hashCode can dereference both without checks.
 */
package unnamed;

import androidx.annotation.Nullable;

final class AutoEvent<T> extends Event<T> {

  @Nullable private final Integer code;

  private final T payload;

  private final Priority priority;

  AutoEvent(
      @Nullable Integer code,
      T payload,
      Priority priority) {
    this.code = code;
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    this.payload = payload;
    if (priority == null) {
      throw new NullPointerException("Null priority");
    }
    this.priority = priority;
  }

  @Override
  @Nullable public Integer getCode() {
    return code;
  }

  @Override
  public T getPayload() {
    return payload;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @Override
  public String toString() {
    return "Event{"
        + "code=" + code + ", "
        + "payload=" + payload + ", "
        + "priority=" + priority
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any Event through its getters, not only against AutoEvent, so another Event
    // subclass with equal values counts as equal.
    if (o instanceof Event) {
      Event<?> that = (Event<?>) o;
      return ((this.code == null) ? (that.getCode() == null) : this.code.equals(that.getCode()))
          && (this.payload.equals(that.getPayload()))
          && (this.priority.equals(that.getPriority()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null code contributes 0, so a null code and a code of 0 hash alike but are still unequal.
    h$ ^= (code == null) ? 0 : code.hashCode();
    h$ *= 1000003;
    h$ ^= payload.hashCode();
    h$ *= 1000003;
    h$ ^= priority.hashCode();
    return h$;
  }

}
