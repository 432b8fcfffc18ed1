/*
 * Value object pairing a numeric id with a non-null TransportContext and EventMetadata, with
 * field-wise equality, hashing and a readable toString.
 */
package unnamed;

final class PersistedEventValue extends PersistedEvent {
  private final long id;
  private final TransportContext transportContext;
  private final EventMetadata event;

  PersistedEventValue(long id, TransportContext transportContext, EventMetadata event) {
    this.id = id;
    // transportContext is checked first, so when both are null the exception message names
    // transportContext.
    if (transportContext != null) {
      this.transportContext = transportContext;
      if (event != null) {
        this.event = event;
      } else {
        throw new NullPointerException("Null event");
      }
    } else {
      throw new NullPointerException("Null transportContext");
    }
  }

  @Override
  public EventMetadata getEvent() {
    return this.event;
  }

  @Override
  public long getId() {
    return this.id;
  }

  @Override
  public TransportContext getTransportContext() {
    return this.transportContext;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else {
      // Equality accepts any PersistedEvent and compares through its getters, so an instance can
      // equal another PersistedEvent implementation holding the same three values.
      if (obj instanceof PersistedEvent) {
        PersistedEvent other = (PersistedEvent) obj;
        return this.id == other.getId()
                && this.transportContext.equals(other.getTransportContext())
                && this.event.equals(other.getEvent());
      } else {
        return false;
      }
    }
  }

  @Override
  public int hashCode() {
    long id = this.id;
    // The long id is folded to an int by XORing its two halves, then mixed with the other two
    // hashes using the multiplier 1000003; e.g. id 0 gives 1000003 before the context hash is
    // folded in.
    return (((int) (id ^ id >>> 32) ^ 1000003) * 1000003 ^ this.transportContext.hashCode())
            * 1000003
            ^ this.event.hashCode();
  }

  @Override
  public String toString() {
    return "PersistedEvent{id="
            + this.id
            + ", transportContext="
            + this.transportContext
            + ", event="
            + this.event
            + "}";
  }
}
