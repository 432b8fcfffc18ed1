/*
 * Handles sync events for the idle state of a connection state machine, passing control to other
 * states. Errors move to ErrorState with a registration task, a disconnect moves to
 * ReconnectState, a stop moves to StopState, and pull or push work is queued and then handed to
 * BluetoothSyncState. A timer tick does not act directly; it posts a PULL_DATA event back to the
 * machine, which comes through execute again and reaches doRaspWork.
 */
package unnamed;

import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;
import com.philips.dreammapper.connectionscheduler.RegisterTask;
import com.philips.dreammapper.connectionscheduler.SchedulerEvent;
import com.philips.dreammapper.utils.Logger;

public class IdleState extends BaseSyncState {

    public IdleState(SyncContext context)
    {
        super(context);
    }

    /**
     * Event types not listed fall through the switch and are ignored in this state. All three
     * error types share onError.
     */
    @Override
    public void execute(SyncEvent event)
    {
        switch (event.getType())
        {
            case TIMER:
                onTimer(event);
                break;
            case STOP:
                onStop();
                break;
            case RASP_DEVICE_ERROR:
                onError(event);
                break;
            case INVALID_SERIAL_ERROR:
                onError(event);
                break;
            case SYSTEM_ERROR:
                onError(event);
                break;
            case DISCONNECT_DETECTED:
                onDisconnect(event);
                break;
            case PULL_DATA:
                doRaspWork(event);
                break;
            case PUSH_RX:
                doRaspWork(event);
        }
    }

    public void onError(SyncEvent event)
    {

        Logger.logDebug("SM-BTooth", String.format("%s.%s", IdleState.class.getName(), "onError"));
        // The event type chooses the action source that the registration task is built with.
        ConnectionScheduler.ActionSource source = ErrorMapper.map(event.getType());
        switchState(new ErrorState(getStateMachine()), (new RegisterTask(getStateMachine(), source)));

    }

    @Override
    public void onEnter()
    {
        Logger.logDebug("SM-Detail", String.format("%s.%s", IdleState.class.getName(), "onEntry"));
    }

    @Override
    public void onExit()
    {
        Logger.logDebug("SM-Detail", String.format("%s.%s", IdleState.class.getName(), "onExit"));
    }

    public void onDisconnect(SchedulerEvent event)
    {
        Logger.logDebug("SM-Detail", String.format("%s.%s", IdleState.class.getName(), "onDisconnect"));
        changeState(new ReconnectState(getStateMachine()));

    }

    public void onStop()
    {
        Logger.logDebug("SM-Detail", String.format("%s.%s", IdleState.class.getName(), "onStop"));
        changeState(new StopState(getStateMachine()));

    }

    public void onTimer(SyncEvent event)
    {
        Logger.logDebug("SM-Detail", String.format("%s.%s", IdleState.class.getName(), "onTimer"));
        // The pull is posted as a new event, not run inline, so it goes through the normal
        // dispatch path.
        sendMessage(new SyncEvent(EventType.PULL_DATA));

    }

    public void doRaspWork(SchedulerEvent event)
    {
        Logger.logDebug("SM-Detail", String.format("%s.%s", IdleState.class.getName(), "doRaspWork"));
        // The event is queued before the state switch, so it is already pending when
        // BluetoothSyncState takes over.
        enqueue(event);
        changeState(new BluetoothSyncState(getStateMachine()));

    }

}
