package unnamed;

import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;

/**
 * Maps an error event of the sync state machine to the action source that is registered with the
 * machine on the way into ErrorState, which reads it to tell which error it handles.
 */
public class ErrorMapper {

    public static ConnectionScheduler.ActionSource map(EventType type) {
        // The event type and its code go in together; ErrorState reads the action back as the
        // error.
        return new ConnectionTarget(type, type.code);
    }
}
