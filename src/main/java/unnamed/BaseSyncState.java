/*
 * Base for sync states that keep the SyncContext given at construction, expose it as the state
 * machine, and handle each SyncEvent in execute.
 */
package unnamed;

import com.philips.dreammapper.connectionscheduler.SchedulerState;

public abstract class BaseSyncState extends SchedulerState {
    SyncContext connection;

    public BaseSyncState(SyncContext cOnnection) {
        this.connection = cOnnection;
    }

    public abstract void execute(SyncEvent event);

    @Override
    public SyncContext getStateMachine() {
        return connection;
    }
}
