package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;
import com.philips.dreammapper.connectionscheduler.StateMachine;
import com.philips.dreammapper.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Bluetooth sync state machine that ConnectionScheduler runs on its own thread: the local
 * broadcasts START, STOP, TRY_RASP_CONNECT and NEW_RX become SyncEvents, which its handler hands
 * to the current state, starting in StopState. It holds the therapy device and the Bluetooth link
 * the states share.
 */
public class SyncContext extends StateMachine {

    /**
     * The broadcast actions this machine listens to and the event each one starts.
     */
    private static final Map<String, EventType> ACTIONS = new HashMap<>();
    static {
        // getActions returns exactly these keys, so onAction only receives one of these four
        // actions.
        ACTIONS.put("START", EventType.START);
        ACTIONS.put("STOP", EventType.STOP);
        ACTIONS.put("TRY_RASP_CONNECT", EventType.ATTEMPT_CONNECT_PULL);
        ACTIONS.put("NEW_RX", EventType.PUSH_RX);
    }

    /**
     * The active therapy device, as last looked up from its stored address.
     */
    public BluetoothDevice remoteDevice;
    /**
     * The open link to the device, or null while none is open.
     */
    public BluetoothLink link;

    public SyncContext(ConnectionScheduler service) {
        super(service);
    }

    public Context getContext() {
        return service;
    }

    @Override
    public Set<String> getActions() {
        return ACTIONS.keySet();
    }

    @Override
    public void onAction(String action) {
        Logger.logDebug("SM-Detail", "SyncContext received " + action);
        // The action must be a key of ACTIONS. Any other gives an event with a null type.
        sendMessage(new SyncEvent(ACTIONS.get(action)));
    }

    /**
     * Runs the machine's looper until the stop message (-1) arrives; the start latch is counted
     * down once the handler is ready.
     */
    @Override
    public void run() {
        // This must come before the Handler is built, or Looper.myLooper() would return null on
        // this thread.
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // -1 is the stop message. It quits the looper without going to the current state.
                if (msg.what == -1) {
                    Looper.myLooper().quit();
                    return;
                }
                // Every other message carries a SyncEvent in obj.
                SyncEvent event = (SyncEvent) msg.obj;
                Logger.logDebug("SM-Detail", "SyncContext " + event.getType() + " in "
                        + currentState.getClass().getSimpleName());
                ((BaseSyncState) currentState).execute(event);
            }
        };
        // The first state and the handler are both set before the latch is released, so a waiter
        // sees both.
        enterState(new StopState(this));
        startLatch.countDown();
        // This blocks until the stop message quits the looper.
        Looper.loop();
    }
}
