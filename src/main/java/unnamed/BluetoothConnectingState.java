/*
 * Opens a serial link to the user's active device on a background thread and turns the outcome
 * into events that come back through sendMessage into execute. onEnter resolves the device and
 * starts the thread. execute then routes each event: a connect passes the pending event on to
 * BluetoothSyncState, a disconnect broadcasts a failure and moves to ReconnectState, errors go to
 * ErrorState with a RegisterTask, and a stop goes to StopState. The thread reference is shared by
 * onEnter, stopConnectionThread and onExit.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;
import com.philips.dreammapper.connectionscheduler.RegisterTask;
import com.philips.dreammapper.connectionscheduler.SchedulerEvent;
import com.philips.dreammapper.utils.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.IOException;

////////////////////////////////////////////////////
// Bluetooth Connecting State
////////////////////////////////////////////////////
public class BluetoothConnectingState extends BaseSyncState {
    /**
     * Null until onEnter starts the thread; stopConnectionThread and onExit set it back to null,
     * so a later stopConnectionThread does nothing.
     */
    private Thread connectionThread = null;
    /**
     * The event that started this connection: doRaspWork replays it once connected, and on a
     * generic connect failure its type decides whether ACTION_RX_PUSH_FAILED is also sent.
     */
    private SyncEvent pendingEvent;

    BluetoothConnectingState(SyncContext stateMachine, SyncEvent pendingEvent) {
        super(stateMachine);
        this.pendingEvent = pendingEvent;
    }

    /**
     * Interrupts the thread and then joins it, so the caller blocks until the thread has finished
     * and no connection outcome can arrive after this returns.
     */
    private void stopConnectionThread() {
        if (this.connectionThread != null) {
            this.connectionThread.interrupt();

            try {
                this.connectionThread.join();
            } catch (InterruptedException e) {
                Logger.logError( "SM-Detail", "InterruptedException in " +
                        InterruptedException.class.getSimpleName(), new Exception[0]);
                // Restores the interrupt flag swallowed by the catch, so code further up the stack
                // still sees the interrupt.
                Thread.currentThread().interrupt();
            }

            // Cleared even when the join was cut short.
            this.connectionThread = null;
        }
    }

    private void handleConnect() {
        Logger.logDebug("SM-BTooth", String.format("%s.%s", BluetoothConnectingState.class.getName(), "onConnect"));
        // doRaspWork enqueues the pending event and moves to BluetoothSyncState.
        this.doRaspWork((SchedulerEvent) this.pendingEvent);
    }

    private void handleDisconnect() {
        Logger.logDebug("SM-Detail", String.format("%s.%s", BluetoothConnectingState.class.getName(), "onDisconnect"));
        Intent intent = new Intent();

        // Receivers of ACTION_BT_FAILED are told before the machine moves to ReconnectState.
        intent.setAction("ACTION_BT_FAILED");
        LocalBroadcastManager.getInstance(this.getStateMachine().getContext()).sendBroadcast(intent);
        this.changeState(new ReconnectState(this.getStateMachine()));
    }

    private void handleStop() {
        Logger.logDebug("SM-Detail", String.format("%s.%s", BluetoothConnectingState.class.getName(), "onStop"));
        // Joining first means the thread has ended before StopState is entered.
        this.stopConnectionThread();
        this.changeState(new StopState(this.getStateMachine()));
    }

    /**
     * Reads the stored user's mActiveDevice.btAddress, which BluetoothSyncController sets before a
     * sync, and resolves it through the default adapter. The shared remoteDevice field is read by
     * the connection thread, so this must run before the thread starts.
     */
    private void loadActiveDeviceAddress() {
        String address = new UserRepository().getUser().mActiveDevice.btAddress;
        BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        getStateMachine().remoteDevice = mDevice;
    }

    @Override
    public void onExit() {
        Logger.logDebug("SM-Detail", String.format("%s.%s", BluetoothConnectingState.class.getName(), "onExit"));
        // Drops the reference without interrupting, so a running thread carries on and may still
        // post its event.
        this.connectionThread = null;
    }

    private void doRaspWork(SchedulerEvent event) {
        Logger.logDebug("SM-BTooth", String.format("%s.%s", BluetoothConnectingState.class.getName(), "doRaspWork"));
        // The event is queued before the state change, so it is already waiting when
        // BluetoothSyncState takes over.
        this.enqueue((SchedulerEvent) event);
        this.changeState(new BluetoothSyncState(this.getStateMachine()));
    }

    @Override
    public void onEnter() {
        Logger.logDebug("SM-Detail", String.format("%s.%s", BluetoothConnectingState.class.getName(), "onEntry"));
        // remoteDevice must be set before the thread below reads it.
        this.loadActiveDeviceAddress();

        this.connectionThread = new Thread() {
            @Override
            public void run() {
                // Every path below that posts an event sets eventType explicitly first.
                EventType eventType = EventType.DISCONNECT_DETECTED;

                try {
                    // Open the socket to the remote device
                    BluetoothConnectingState.this.getStateMachine().link = BluetoothSerialVerifier.openSocket(BluetoothConnectingState.this.getStateMachine().remoteDevice);
                    // ACTION_BT_CONNECTED is broadcast before CONNECT_DETECTED is posted to the
                    // machine.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_BT_CONNECTED");
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BluetoothConnectingState.this.getStateMachine().getContext());
                    broadcastManager.sendBroadcast(intent);
                    // On success CONNECT_DETECTED goes through execute, which hands the pending
                    // event on.
                    eventType = EventType.CONNECT_DETECTED;
                    BluetoothConnectingState.this.sendMessage(new SyncEvent(eventType));
                    return;
                }
                 catch (IOException e) {
                     // Failures are told apart only by the IOException message, ignoring case.
                     // "Device not matched" posts INVALID_SERIAL_ERROR, which execute sends to
                     // handleError. "Device not paired" only broadcasts ACTION_DEVICE_NOT_PAIRED
                     // and posts no event. Any other message, including null, is treated as a
                     // generic failure.
                     if((e.getMessage() != null) && (e.getMessage().equalsIgnoreCase("Device not matched"))) {
                        Logger.logDebug("SM-BTooth", "Device not matched fired");
                        eventType = EventType.INVALID_SERIAL_ERROR;
                        BluetoothConnectingState.this.sendMessage(new SyncEvent(eventType));
                        return;
                    } else if (e.getMessage() != null && e.getMessage().equalsIgnoreCase("Device not paired")) {
                        Logger.logDebug("SM-BTooth", "Device not paired fired");
                        Intent intent = new Intent();
                        intent.setAction("ACTION_DEVICE_NOT_PAIRED");
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BluetoothConnectingState.this.getStateMachine().getContext());
                        broadcastManager.sendBroadcast(intent);
                    } else {
                        Logger.logDebug("SM-Detail", "Failed to connect " + ExceptionUtils.getStackTrace(e));

                        // The disconnect is sent before the failure broadcasts go out.
                        eventType = EventType.DISCONNECT_DETECTED;
                        BluetoothConnectingState.this.sendMessage(new SyncEvent(eventType));

                        Intent intent = new Intent();
                        intent.setAction("ACTION_BT_FAILED_TO_CONNECT");

                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BluetoothConnectingState.this.getStateMachine().getContext());
                        broadcastManager.sendBroadcast(intent);

                        // For example, a pending PUSH_RX or RETRY_RX gets both
                        // ACTION_BT_FAILED_TO_CONNECT and ACTION_RX_PUSH_FAILED, while PULL_DATA
                        // or no pending event gets only the first.
                        if (BluetoothConnectingState.this.pendingEvent != null && BluetoothConnectingState.this.pendingEvent.getType() != EventType.PULL_DATA) {
                            intent = new Intent();
                            intent.setAction("ACTION_RX_PUSH_FAILED");
                            broadcastManager = LocalBroadcastManager.getInstance(BluetoothConnectingState.this.getStateMachine().getContext());
                            broadcastManager.sendBroadcast(intent);
                        }
                    }
                }
            }
        };
        this.connectionThread.start();
    }

    @Override
    public void execute(SyncEvent event) {
        // Event types not listed below are ignored and leave the state unchanged.
        switch (event.getType()) {
            case CONNECT_DETECTED: {
                this.handleConnect();
                break;
            }
            case DISCONNECT_DETECTED: {
                this.handleDisconnect();
                break;
            }
            case RASP_DEVICE_ERROR:
            case INVALID_SERIAL_ERROR:
            case SYSTEM_ERROR: {
                this.handleError(event);
                break;
            }
            case STOP: {
                this.handleStop();
                break;
            }
            // These requests go straight to doRaspWork without waiting for the connect result, and
            // the connection thread is not stopped.
            case PUSH_RX:
            case PULL_DATA:
            case RETRY_RX: {
                this.doRaspWork(event);
                break;
            }
        }
    }

    /**
     * Stops the thread, maps the error type to an ActionSource through ErrorMapper, and enters
     * ErrorState through switchState together with a RegisterTask built from that source.
     */
    private void handleError(SyncEvent event) {
        Logger.logDebug("SM-BTooth", String.format("%s.%s", BluetoothConnectingState.class.getName(), "onError"));
        this.stopConnectionThread();

        ConnectionScheduler.ActionSource actionSource = ErrorMapper.map(event.getType());
        RegisterTask registerSyncTask = new RegisterTask(getStateMachine(), actionSource);
        this.switchState(new ErrorState(this.getStateMachine()), registerSyncTask);
    }
}
