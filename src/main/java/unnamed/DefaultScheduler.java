/*
 * Schedules events on the executor. It looks up the backend by the context's name, lets the
 * backend decorate the event, then persists the event and schedules work inside the synchronizer's
 * critical section. The outcome is reported through the callback: null on success, or the
 * exception.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;

/**
 * Default implementation for {@link EventScheduler}
 */
public class DefaultScheduler implements EventScheduler {

    /**
     * The logger is named after Scheduler, not this class.
     */
    static final Logger logger = Logger.getLogger(Scheduler.class.getName());

    final EventStore eventStore;

    private final Executor executor;

    final com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler workScheduler;

    final com.google.android.datatransport.runtime.synchronization.SynchronizationGuard synchronizer;

    final com.google.android.datatransport.runtime.backends.BackendRegistry backendRegistry;

    @Inject
    public DefaultScheduler(
            Executor executor,
            com.google.android.datatransport.runtime.backends.BackendRegistry backendRegistry,
            com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler workScheduler,
            EventStore eventStore,
            com.google.android.datatransport.runtime.synchronization.SynchronizationGuard synchronizer) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
    }

    @Override
    public void schedule(
            final TransportContext transportContext,
            final EventMetadata eventTransportEvent,
            final ScheduleCallback callback) {
        // schedule returns at once, and the callback runs later on an executor thread.
        executor.execute(() -> {
            try {
                com.google.android.datatransport.runtime.backends.TransportBackend transportBackend =
                        backendRegistry.get(transportContext.getBackendName());
                // An unregistered backend name gets an IllegalArgumentException through the
                // callback, and nothing is persisted or scheduled.
                if (transportBackend == null) {
                    String errorMsg = String.format(
                            "Transport backend '%s' is not registered", transportContext.getBackendName());
                    logger.warning(errorMsg);
                    callback.onSchedule(new IllegalArgumentException(errorMsg));
                    return;
                }
                EventMetadata decoratedEvent = transportBackend.decorate(eventTransportEvent);
                // Persisting and scheduling run together under the same guard, so work is
                // scheduled only after the event is stored.
                synchronizer.runCriticalSection(() -> {
                    eventStore.persist(transportContext, decoratedEvent);
                    workScheduler.schedule(transportContext, 1);
                    return null;
                });
                callback.onSchedule(null);
            } catch (Exception e) {
                logger.warning("Error scheduling event " + e.getMessage());
                callback.onSchedule(e);
            }
        });
    }
}
