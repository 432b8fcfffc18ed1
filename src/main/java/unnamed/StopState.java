/*
 * Idle state of the sync state machine; on entry it closes and clears the link held by the
 * machine. A START event moves to ReconnectState when Bluetooth setup is done and otherwise
 * broadcasts ACTION_STATE_MACHINE_FAILED. Each of the three error event types moves to ErrorState
 * with a RegisterTask. PUSH_RX and RETRY_RX broadcast ACTION_RX_PUSH_FAILED, and other events are
 * ignored.
 */
package unnamed;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;
import com.philips.dreammapper.connectionscheduler.RegisterTask;
import com.philips.dreammapper.utils.Logger;

public class StopState extends BaseSyncState {

    public StopState(SyncContext context)
    {
        super(context);
    }

    @Override
    public void execute(SyncEvent event) {

        switch (event.getType()) {
            case START:
                onStart();
                break;
            // All three error types share onError; the event type picks the source that is passed
            // on.
            case INVALID_SERIAL_ERROR:
                onError(event);
                break;
            case RASP_DEVICE_ERROR:
                onError(event);
                break;
            case SYSTEM_ERROR:
                onError(event);
                break;
            case PUSH_RX:
                broadcastRxPushFailed(event);
                break;

            case RETRY_RX:
                broadcastRxPushFailed(event);
                break;

            default:
                break;
        }
    }

    /**
     * ErrorMapper turns the event type into a ConnectionScheduler action source; the new
     * ErrorState and a RegisterTask built with that source go to switchState together.
     */
    public void onError(SyncEvent event) {
        Logger.logDebug("SM-BTooth", String.format("%s.%s", StopState.class.getName(), "onError"));
        ConnectionScheduler.ActionSource source = ErrorMapper.map(event.getType());
        switchState(new ErrorState(getStateMachine()), new RegisterTask(getStateMachine(), source));
    }

    @Override
    public void onEnter() {
        Logger.logDebug("SM-Detail", String.format("%s.%s", StopState.class.getName(), "onEntry"));

        //stop ongoing operations
        Logger.logDebug("SM-Detail", "Attempting to close BT mBluetoothLink - onEntry of StateStopped");
        // The link is set to null after closing, so later states find no link to reuse or close
        // again.
        if (getStateMachine().link != null) {
            getStateMachine().link.close();
            getStateMachine().link = null;
        }
    }

    @Override
    public void onExit() {
        Logger.logDebug("SM-Detail", String.format("%s.%s", StopState.class.getName(), "onExit"));
    }

    /**
     * Registration is judged by isBluetoothSetup on the machine's service.
     */
    public void onStart() {
        Logger.logDebug("SM-BTooth", String.format("%s.%s", StopState.class.getName(), "onStart"));

        //check if user is registered
        if (getStateMachine().getService().isBluetoothSetup()) {
            //user already registered
            changeState(new ReconnectState(getStateMachine()));
        } else {
            //user is not registered, send a broadcast
            Intent intent = new Intent();
            // Sent through LocalBroadcastManager, so only receivers registered inside this app's
            // process get it.
            intent.setAction("ACTION_STATE_MACHINE_FAILED");
            LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(intent);
        }
    }

    private void broadcastRxPushFailed(SyncEvent event) {
        Intent intent = new Intent();
        // PUSH_RX and RETRY_RX produce the same ACTION_RX_PUSH_FAILED broadcast, with no extras.
        intent.setAction("ACTION_RX_PUSH_FAILED");
        LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(intent);
    }
}
