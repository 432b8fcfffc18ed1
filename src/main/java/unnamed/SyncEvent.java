package unnamed;

import com.philips.dreammapper.connectionscheduler.SchedulerEvent;

/**
 * An event of the Bluetooth sync state machine: its type and, for results handed back by a
 * worker (a pull's blocks or the exception that ended it), a payload.
 */
public class SyncEvent implements SchedulerEvent {
    private final EventType type;
    private final Object payload;

    public SyncEvent(EventType type) {
        // An event built this way has a null payload.
        this(type, null);
    }

    public SyncEvent(EventType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public EventType getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    @Override
    public int getCode() {
        // The code comes from the event type, so a null type throws here.
        return type.code;
    }
}
