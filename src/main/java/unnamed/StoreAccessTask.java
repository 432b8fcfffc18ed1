/*
 * Wraps a store access as a critical section to run under a SynchronizationGuard. It captures a
 * scheduler, a transport context and event metadata, and execute hands all three to a static
 * accessor on DefaultScheduler, returning its result. As named, the field store holds the
 * scheduler, event holds the transport context, and context holds the metadata.
 */
package unnamed;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

final class StoreAccessTask
    implements SynchronizationGuard.CriticalSection
{

    public static SynchronizationGuard.CriticalSection create(DefaultScheduler defaultscheduler, TransportContext transportcontext, EventMetadata eventmetadata)
    {
        return new StoreAccessTask(defaultscheduler, transportcontext, eventmetadata);
    }

    @Override
    public Object execute()
    {
        // The arguments go in the order scheduler, transport context, metadata, matching the
        // constructor order.
        return DefaultScheduler.access$6300(store, event, context);
    }

    private final DefaultScheduler store;
    private final TransportContext event;
    private final EventMetadata context;

    private StoreAccessTask(DefaultScheduler defaultscheduler, TransportContext transportcontext, EventMetadata eventmetadata)
    {
        store = defaultscheduler;
        event = transportcontext;
        context = eventmetadata;
    }
}
