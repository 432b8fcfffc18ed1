/*
 * Worker-thread storage contract for events grouped by TransportContext: persisting, listing,
 * marking sent, deleting and cleaning them up, plus a next-call time per context.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.Closeable;

@WorkerThread
public interface EventStore extends Closeable {

  Iterable<PersistedEvent> getEvents(TransportContext transportContext);

  /**
   * May return null instead of a persisted event.
   */
  @Nullable
  PersistedEvent persist(TransportContext transportContext, EventMetadata eventMetadata);

  void markSent(Iterable<PersistedEvent> persistedEvents);

  void recordNextCallTime(
      TransportContext transportContext,
      long usNextCallElapsedTime);

  long getNextCallTime(
      TransportContext transportContext);

  void deleteEvents(Iterable<PersistedEvent> persistedEvents);

  boolean hasPendingEvents(TransportContext transportContext);

  int cleanUp();

  Iterable<TransportContext> getContexts();

}
