/*
 * Reacts to sync events while disconnected. onEnter looks up the active device's remote Bluetooth
 * device and, if a link is still open, posts SYSTEM_ERROR and then closes the link. execute turns
 * pull, push and retry requests into ATTEMPT_CONNECT messages, which attemptConnect turns into a
 * connecting state carrying PULL_DATA, PUSH_RX or RETRY_RX. Errors lead to the error state with a
 * registered task; STOP leads to the stop state.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;
import com.philips.dreammapper.connectionscheduler.RegisterTask;
import com.philips.dreammapper.connectionscheduler.SchedulerEvent;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.Logger;

/**
 * Disconnected state: closes any open Bluetooth link on entry and starts
 * connection attempts when they are requested.
 **/

public class ReconnectState extends BaseSyncState {

    public ReconnectState(SyncContext context) {
        super(context);
    }

    /**
     * Moves on only when the active device is set up for Bluetooth; otherwise the machine stops.
     * The event passed in is the one the connecting state is built with.
     */
    private void attemptConnect(SyncEvent event) {
        Logger.logDebug("SM-BTooth",String.format("%s.%s",
                ReconnectState.class.getName(), "onAttemptConnect"));
        // Checks the stored Bluetooth set-up, not the Bluetooth link, which onEnter may have just
        // closed.
        if (getStateMachine().getService().isBluetoothSetup()) {
            changeState(new BluetoothConnectingState(getStateMachine(), event));
        } else {
            changeState(new StopState(getStateMachine()));
        }
    }

    private void handleAttemptPull(SyncEvent event) {
        // The incoming event is ignored; the connecting state always receives PULL_DATA.
        attemptConnect(new SyncEvent(EventType.PULL_DATA));
    }

    private void handleAttemptPush(SyncEvent event) {
        // ATTEMPT_CONNECT_PUSH maps to PUSH_RX; any other type, which from execute means
        // ATTEMPT_CONNECT_RETRY_PUSH, maps to RETRY_RX.
        if (event.getType() == EventType.ATTEMPT_CONNECT_PUSH) {
            attemptConnect(new SyncEvent(EventType.PUSH_RX));
        } else {
            attemptConnect(new SyncEvent(EventType.RETRY_RX));
        }
    }

    @Override
    public void execute(SyncEvent event) {
        // Event types not listed are ignored here. A pull runs as PULL_DATA, then
        // ATTEMPT_CONNECT_PULL, then the connecting state; a push runs as PUSH_RX, then
        // ATTEMPT_CONNECT_PUSH, then the connecting state.
        switch (event.getType()) {
            // TIMER events must be SchedulerEvent instances, or this cast throws
            // ClassCastException.
            case TIMER:onTimer((SchedulerEvent) event);break;
            case STOP:goToIdle();break;
            case RASP_DEVICE_ERROR:onError(event);break;
            case INVALID_SERIAL_ERROR:onError(event);break;
            case SYSTEM_ERROR:onError(event);break;

            case ATTEMPT_CONNECT_PULL:handleAttemptPull(event);break;
            case ATTEMPT_CONNECT_PUSH: handleAttemptPush(event);break;
            case ATTEMPT_CONNECT_RETRY_PUSH: handleAttemptPush(event);break;

            case PULL_DATA:doRaspWork(event); break;

            case RETRY_RX: onRxStart(event);break;
            case PUSH_RX:onRxStart(event); break;
        }
    }

    public void doRaspWork(SyncEvent event) {
        Logger.logDebug("SM-Detail",String.format("%s.%s",
                ReconnectState.class.getName(), "doRaspWork"));

        // Posts the request instead of connecting directly, so the connect goes back through
        // execute as ATTEMPT_CONNECT_PULL.
        sendMessage(new SyncEvent(EventType.ATTEMPT_CONNECT_PULL));
    }

    @Override
    public void onEnter() {
        Logger.logDebug("SM-Detail",String.format("%s.%s",
                ReconnectState.class.getName(), "onEntry"));

        UserRepository userRepository = new UserRepository();
        // Requires a user with an active device; the stored address must be valid, since
        // getRemoteDevice throws IllegalArgumentException otherwise.
        String selectedDeviceAddress = userRepository.getUser().mActiveDevice.btAddress;

        getStateMachine().remoteDevice =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(selectedDeviceAddress);

        Logger.logDebug("SM-Detail","Attempting to close BT mBluetoothLink - onEntry of StateDisconnected");
        if(getStateMachine().link != null) {
            // SYSTEM_ERROR is posted before the close; when this state handles it, onError moves
            // the machine to the error state. Setting the link to null keeps a later entry from
            // closing it again.
            sendMessage(new SyncEvent(EventType.SYSTEM_ERROR));
            getStateMachine().link.close();
            getStateMachine().link = null;
        }
    }

    @Override
    public void onExit() {
        Logger.logDebug("SM-Detail",String.format("%s.%s",
                ReconnectState.class.getName(), "onExit"));
    }

    // -- actions --
    public void onTimer(SchedulerEvent event) {
        Logger.logDebug("SM-BTooth",String.format("%s.%s",
                ReconnectState.class.getName(), "onTimer"));
        // Timer ticks start a pull attempt only while AppUtils.debugEnabled is set; otherwise the
        // tick does nothing.
        if(AppUtils.debugEnabled) {
            sendMessage(new SyncEvent(EventType.ATTEMPT_CONNECT_PULL));
        }
    }

    public void goToIdle() {
        changeState(new StopState(getStateMachine()));
    }

    public void onError(SyncEvent event) {
        Logger.logDebug("SM-BTooth",String.format("%s.%s",
                ReconnectState.class.getName(), "onError"));

        ConnectionScheduler.ActionSource action;

        // The error's event type picks the action source handed to RegisterTask, and that task
        // travels with the switch into ErrorState.
        action = ErrorMapper.map(event.getType());

        RegisterTask registerEvent = new RegisterTask(getStateMachine(), action);
        switchState(new ErrorState(getStateMachine()), registerEvent);
    }

    public void onRxStart(SyncEvent event) {

        Intent intent = new Intent();
        // The local broadcast goes out for both push and retry, before any connection attempt is
        // posted.
        intent.setAction("ACTION_RX_PUSH_STARTED");
        LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(intent);

        // PUSH_RX posts ATTEMPT_CONNECT_PUSH; any other type, which from execute means RETRY_RX,
        // posts ATTEMPT_CONNECT_RETRY_PUSH, which handleAttemptPush turns back into RETRY_RX.
        if (event.getType() == EventType.PUSH_RX) {
            Logger.logDebug("SM-BTooth",String.format("%s.%s",
                    ReconnectState.class.getName(), "doRxStart(PUSH)"));

            sendMessage(new SyncEvent(EventType.ATTEMPT_CONNECT_PUSH));
        } else {
            Logger.logDebug("SM-BTooth",String.format("%s.%s",
                    ReconnectState.class.getName(), "doRxStart(RETRY_PUSH)"));

            sendMessage(new SyncEvent(EventType.ATTEMPT_CONNECT_RETRY_PUSH));
        }
    }
}
