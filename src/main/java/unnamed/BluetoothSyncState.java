/*
 * Runs the Bluetooth phase of a sync state machine: pulling sleep logs from the device and pushing
 * Rx data to it. execute dispatches each SyncEvent by type. Pull and push work runs on a
 * background executor and reports back by sending new events such as PULL_COMPLETED or
 * PUSH_RX_COMPLETED, which come through execute again. The busy flag lets one piece of work run at
 * a time: a work event that arrives meanwhile is enqueued, and RASP_WORK_COMPLETED re-enters a
 * fresh instance of this state so onEnter replays it. Pulled data is stored on the current user
 * via UserRepository and uploaded with DeviceDataPushManager, and progress is announced through
 * local broadcasts.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;
import com.philips.dreammapper.connectionscheduler.RegisterTask;
import com.philips.dreammapper.connectionscheduler.SchedulerEvent;
import com.philips.dreammapper.device.DeviceDataPushManager;
import com.philips.dreammapper.link.CouldNotReadLinkException;
import com.philips.dreammapper.link.LinkException;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.rasp.RASP_Exception;
import com.philips.dreammapper.rasp.RaspClient;
import com.philips.dreammapper.utils.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BluetoothSyncState extends BaseSyncState {

    /**
     * Future of the latest submitted task. stop cancels it with interruption, and earlier futures
     * are not kept.
     */
    private Future<?> pendingTask;
    /**
     * Set by claimBusy and cleared when the work finishes, in onRaspWorkCompleted or
     * onPushRxCompleted.
     */
    private boolean busy = false;
    private UserRepository userStore;

    public BluetoothSyncState(SyncContext context) {
        super(context);
        this.userStore = new UserRepository();
    }

    /**
     * Starts a log pull unless work is already running, in which case the event is only queued.
     * The result comes back as a PULL_COMPLETED event sent from the background task.
     */
    private void doRaspWork(SyncEvent event) {
        Logger.logDebug("SM-BTooth", String.format("%s.%s", BluetoothSyncState.class.getName(), "doRaspWork"));
        bindBluetoothDevice();
        if (claimBusy(event)) {
            RaspClient client = newRaspClient();
            if (client != null) {
                submit(createPullTask(client));
            }
        }
    }

    /**
     * Handles the pull result carried in the event payload. On success this is a map of data
     * blocks keyed by type; otherwise it is an exception or nothing. Each case sends a follow-up
     * event that moves the machine on.
     */
    private void onPullCompleted(SyncEvent event) {
        Logger.logDebug("SM-Detail", String.format("%s.%s", BluetoothSyncState.class.getName(), "onPullCompleted"));

        final String PULL_COMPLETED = "ACTION_PULL_COMPLETED";
        Intent intent = new Intent();
        intent.setAction(PULL_COMPLETED);
        // ACTION_PULL_COMPLETED is broadcast before the payload is inspected, so listeners see it
        // on failures too.
        LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(intent);
        Object results = event.getPayload();

        if (results instanceof Map<?, ?>) {
            Map<Byte, DataBlock> dataBlocks = (Map<Byte, DataBlock>) results;
            RespironicsUser respUser = userStore.getCurrentUser();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            Collection<DataBlock> blocks = dataBlocks.values();
            // Every session of every block is concatenated into one byte array, which is queued as
            // a single upload entry.
            for (final DataBlock block : blocks) {
                for (final SessionHolder sh : block.getItems()) {
                    try {
                        outputStream.write(sh.getSession().toByteArray());
                    } catch (IOException e) {
                        // A failed write is logged, and the remaining sessions are still written.
                        Logger.logDebug("SM-BTooth","Bad issue " + e.getMessage());
                    }
                }
            }
            if (outputStream.toByteArray().length > 0) {
                respUser.mActiveDevice.toPush.add(outputStream.toByteArray());
            }
            // The user is saved with the new entry before the upload is attempted.
            userStore.saveUser(respUser);
            // The size includes entries queued by earlier pulls, so a pull that found nothing
            // still uploads if older data is waiting.
            if (respUser.mActiveDevice.toPush.size() > 0) {
                DeviceDataPushManager pnc = new DeviceDataPushManager();
                if (pnc.pushDeviceData()) {
                    // Only after a successful upload does the user, re-read from the store, get
                    // pulledFromBluetoothOnce and each block's last key. createPullTask reads
                    // these keys, so after a failed upload the next pull starts from the previous
                    // keys.
                    respUser = userStore.getCurrentUser();
                    respUser.mActiveDevice.pulledFromBluetoothOnce = true;
                    for (final DataBlock block : dataBlocks.values()) {
                        respUser.mActiveDevice.lastKeys.put(block.getType(), block.getLastKey());
                    }
                    userStore.saveUser(respUser);
                    final String NEW_UDF_DATA = "NEW_UDF_DATA";
                    Intent newUdfIntent = new Intent();
                    newUdfIntent.setAction(NEW_UDF_DATA);
                    LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(newUdfIntent);
                } else {
                    reportLogUploadFailure();
                }
            } else {
                // With nothing queued, an empty entry is added so the upload still runs; on
                // success ACTION_NO_NEW_DATA is broadcast.
                respUser.mActiveDevice.toPush.add("".getBytes());
                Logger.logDebug("SM-Pullog", "Added empty string to update Last Updated Time ");
                DeviceDataPushManager pnc = new DeviceDataPushManager();
                if (pnc.pushDeviceData()) {
                    final String NO_NEW_DATA = "ACTION_NO_NEW_DATA";
                    Intent NoNewDataintent = new Intent();
                    NoNewDataintent.setAction(NO_NEW_DATA);
                    LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(NoNewDataintent);
                } else {
                    reportLogUploadFailure();
                }
            }
            // Every map outcome ends here, whether or not the upload succeeded, which releases
            // busy and leaves the state.
            sendMessage(new SyncEvent(EventType.RASP_WORK_COMPLETED));
        } else if (results instanceof RASP_Exception) {
            RASP_Exception e = (RASP_Exception) results;
            Logger.logError("SM-BTooth",
                    String.format("Unexpected RASP_Exception while pulling logs: %s",
                    ExceptionUtils.getStackTrace(e)), e);
            sendMessage(new SyncEvent(EventType.SYSTEM_ERROR));
        } else if (results instanceof LinkException) {
            final String BT_CONNECT_ERROR = "ACTION_BT_FAILED_TO_CONNECT";
            final String BT_READ_ERROR = "ACTION_BT_FAILED_TO_READ";
            Intent btErrorIntent = new Intent();
            if (results instanceof CouldNotReadLinkException) {
                btErrorIntent.setAction(BT_READ_ERROR);
                LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(btErrorIntent);
                sendMessage(new SyncEvent(EventType.DISCONNECT_DETECTED));
            } else {
                btErrorIntent.setAction(BT_CONNECT_ERROR);
                LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(btErrorIntent);
                sendMessage(new SyncEvent(EventType.DISCONNECT_DETECTED));
            }
        } else if (results instanceof RaspDeviceException) {
            RaspDeviceException result = (RaspDeviceException) results;
            SyncEvent nextEvent = new SyncEvent(EventType.RASP_DEVICE_ERROR);
            Logger.logError("SM-BTooth",
                    "Problem with pulling data from cpap" + ExceptionUtils.getStackTrace(result),
                    new Exception[0]);
            sendMessage(nextEvent);
        } else if (results instanceof Exception) {
            SyncEvent nextEvent = new SyncEvent(EventType.SYSTEM_ERROR);
            Logger.logError("SM-BTooth",
                    "Unexpected Exception received while downloading sleep logs", (Exception) results);
            sendMessage(nextEvent);
        } else {
            // A payload that is neither a map nor an exception, such as null, is treated as no new
            // data.
            final String NO_NEW_DATA = "ACTION_NO_NEW_DATA";
            Intent NoNewDataintent = new Intent();
            NoNewDataintent.setAction(NO_NEW_DATA);
            LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(NoNewDataintent);
            sendMessage(new SyncEvent(EventType.RASP_WORK_COMPLETED));
        }
    }

    /**
     * Releases busy and emits RASP_WORK_COMPLETED, whose handler releases it again and leaves the
     * state.
     */
    private void onPushRxCompleted(SyncEvent event) {
        busy = false;
        sendMessage(new SyncEvent(EventType.RASP_WORK_COMPLETED));
    }

    /**
     * Shared by PUSH_RX and RETRY_RX. Like a pull, it is only queued while busy, and its outcome
     * is reported through onFinished.
     */
    private void onRxStart(SyncEvent event) {
        Logger.logDebug("SM-BTooth", String.format("%s.%s", BluetoothSyncState.class.getName(), "onRxStart"));
        bindBluetoothDevice();
        if (claimBusy(event)) {
            RaspClient client = newRaspClient();
            if (client != null) {
                final String RX_PUSH_START = "ACTION_RX_PUSH_STARTED";
                Intent intent = new Intent();
                intent.setAction(RX_PUSH_START);
                LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(intent);
                // The current device's serial number is read here, before the task runs.
                String sn = new UserRepository().getCurrentUser().mActiveDevice.mCurrentDevice.pcmSerialNumber;
                submit(new RxPushState(sn, client) {
                    @Override
                    public void onFinished(boolean success, boolean mismatchedSerialNumber, boolean retry) {
                        final String RX_PUSH_SUCCESS = "RX_PUSH_COMPLETED";
                        final String RX_PUSH_FAILURE = "ACTION_RX_PUSH_FAILED";
                        Intent intent = new Intent();

                        // The outcomes are checked in order, and a serial mismatch wins over
                        // success. A retry happens only when the original event was PUSH_RX, so a
                        // failing RETRY_RX falls through to the failure branch, giving at most one
                        // retry per push.
                        if (mismatchedSerialNumber) {
                            BluetoothSyncState.this.sendMessage(new SyncEvent(EventType.INVALID_SERIAL_ERROR));
                        } else if (success) {
                            intent.setAction(RX_PUSH_SUCCESS);
                            BluetoothSyncState.this.sendMessage(new SyncEvent(EventType.PUSH_RX_COMPLETED));
                        } else if (retry && event.getType() == EventType.PUSH_RX) {
                            // The state is switched to ReconnectState before RETRY_RX is sent.
                            BluetoothSyncState.this.changeState(new ReconnectState(BluetoothSyncState.this.getStateMachine()));
                            BluetoothSyncState.this.sendMessage(new SyncEvent(EventType.RETRY_RX));
                        } else {
                            intent.setAction(RX_PUSH_FAILURE);
                            BluetoothSyncState.this.sendMessage(new SyncEvent(EventType.DISCONNECT_DETECTED));
                        }
                        // Sent on every outcome; the mismatch and retry branches broadcast an
                        // intent with no action set.
                        LocalBroadcastManager.getInstance(BluetoothSyncState.this.getStateMachine().getContext()).sendBroadcast(intent);
                    }
                });
            }
        }
    }

    private RaspClient newRaspClient() {
        return new RaspClient(getStateMachine().link);
    }

    /**
     * Resolves the stored address through the default adapter on every call and stores the device
     * on the state machine. getRemoteDevice throws IllegalArgumentException for a malformed
     * address.
     */
    private void bindBluetoothDevice() {
        String address = new UserRepository().getCurrentUser().mActiveDevice.btAddress;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        getStateMachine().remoteDevice = device;
    }

    @Override
    public void onEnter() {
        Logger.logDebug("SM-Detail", String.format("%s.%s", BluetoothSyncState.class.getName(), "onEntry"));
        bindBluetoothDevice();
        // Replays one queued event. With none, RASP_WORK_COMPLETED leads on to IdleState.
        if (hasPendingMessages()) {
            execute((SyncEvent) pollMessage());
        } else {
            sendMessage(new SyncEvent(EventType.RASP_WORK_COMPLETED));
        }
    }

    @Override
    public void onExit() {
        Logger.logDebug("SM-Detail", String.format("%s.%s", BluetoothSyncState.class.getName(), "onExit"));
    }

    private void onDisconnectDetected(SchedulerEvent event) {
        Logger.logDebug("SM-BTooth", String.format("%s.%s", BluetoothSyncState.class.getName(), "onDisconnectDetected"));
        changeState(new ReconnectState(getStateMachine()));
    }

    @Override
    public void execute(SyncEvent event) {
        // Unlisted types are ignored. PUSH_RX and RETRY_RX share one handler, and the three error
        // types share onError.
        switch (event.getType()) {
            case PULL_DATA:
                doRaspWork(event);
                break;
            case PULL_COMPLETED:
                onPullCompleted(event);
                break;
            case RASP_WORK_COMPLETED:
                onRaspWorkCompleted(event);
                break;
            case PUSH_RX:
                onRxStart(event);
                break;
            case RETRY_RX:
                onRxStart(event);
                break;
            case PUSH_RX_COMPLETED:
                onPushRxCompleted(event);
                break;
            case DISCONNECT_DETECTED:
                onDisconnectDetected(event);
                break;
            case SYSTEM_ERROR:
                onError(event);
                break;
            case RASP_DEVICE_ERROR:
                onError(event);
                break;
            case INVALID_SERIAL_ERROR:
                onError(event);
                break;
            case STOP:
                stop();
                break;
            default:
                break;
        }
    }

    public void stop() {
        if (pendingTask != null) {
            // cancel(true) interrupts the worker thread if the task is running; a finished task is
            // unaffected.
            pendingTask.cancel(true);
        }
        Logger.logDebug("SM-BTooth", String.format("%s.%s", BluetoothSyncState.class.getName(), "onStop"));
        changeState(new StopState(getStateMachine()));
    }

    private void onError(SyncEvent event) {
        Logger.logDebug("SM-BTooth", String.format("%s.%s", BluetoothSyncState.class.getName(), "onError"));
        // ErrorMapper turns the event type into a scheduler action source, and the RegisterTask
        // built from it is handed to ErrorState through switchState.
        ConnectionScheduler.ActionSource source = ErrorMapper.map(event.getType());
        switchState(new ErrorState(getStateMachine()), new RegisterTask(getStateMachine(), source));
    }

    private void submit(Runnable runnable) {
        // Each call creates a new single-thread executor, so tasks from separate calls are not
        // ordered by any executor; the busy flag is what keeps work from overlapping.
        ExecutorService tableworkers = Executors.newSingleThreadExecutor();
        pendingTask = tableworkers.submit(runnable);
    }

    /**
     * Example: PULL_DATA arrives while a push runs. busy is true, so the event is enqueued and
     * false is returned, and the event is replayed when the next instance's onEnter polls it.
     */
    private boolean claimBusy(SyncEvent event) {
        if (busy) {
            enqueue(event);
            return false;
        }
        busy = true;
        return true;
    }

    private void reportLogUploadFailure() {
        final String LOG_PUSH_FAILED = "ACTION_LOG_FAILED_TO_UPLOAD";
        Intent logUploadFailedIntent = new Intent();
        logUploadFailedIntent.setAction(LOG_PUSH_FAILED);
        LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(logUploadFailedIntent);
    }

    private PullTask createPullTask(RaspClient client) {
        // The serial number is read now, on the calling thread, while the keys are read later
        // inside run on the worker.
        String sn = new UserRepository().getCurrentUser().mActiveDevice.mCurrentDevice.pcmSerialNumber;
        return new PullTask(sn, client, getStateMachine().getContext()) {

            @Override
            public void run() {
                try {
                    // Announce that the pull has started
                    final String PULL_START = "ACTION_PULL_STARTED";
                    Intent intent = new Intent();
                    intent.setAction(PULL_START);
                    LocalBroadcastManager.getInstance(BluetoothSyncState.this.getStateMachine().getContext()).sendBroadcast(intent);
                    lastKeys = new UserRepository().getCurrentUser().mActiveDevice.lastKeys;
                    // Before the first Bluetooth pull, start from empty keys
                    if(!new UserRepository().getCurrentUser().mActiveDevice.pulledFromBluetoothOnce)
                    {
                        Logger.logDebug("SM-BTooth", "First time bluetooth use, initializing keys");
                        lastKeys = new HashMap<>();

                    }
                    // results, a PullTask field, becomes the PULL_COMPLETED payload that
                    // onPullCompleted inspects.
                    pullLogs(); //Pull the files
                    BluetoothSyncState.this.sendMessage(new SyncEvent(EventType.PULL_COMPLETED, results));
                    return;
                } catch (RASP_Exception e) {
                    // defaultString turns a null message into an empty one before the comparison.
                    String message = StringUtils.defaultString(e.getMessage());
                    // A link timeout is reported as a LinkException
                    if (StringUtils.equalsIgnoreCase("Link Timed out", message)) {
                        BluetoothSyncState.this.sendMessage(new SyncEvent(EventType.PULL_COMPLETED, new LinkException(message, true)));
                    } else {
                        BluetoothSyncState.this.sendMessage(new SyncEvent(EventType.PULL_COMPLETED, e));
                    }
                } catch (LinkException e) {
                    BluetoothSyncState.this.sendMessage(new SyncEvent(EventType.PULL_COMPLETED, e));
                } catch (RaspDeviceException e) {
                    // A serial mismatch skips PULL_COMPLETED, so no pull-completed broadcast is
                    // sent, and goes straight to onError.
                    if (e.getReason() == RaspDeviceException.FailureReason.SERIAL_NUMBER_MISMATCH) {
                        BluetoothSyncState.this.sendMessage(new SyncEvent(EventType.INVALID_SERIAL_ERROR));
                    } else {
                        BluetoothSyncState.this.sendMessage(new SyncEvent(EventType.PULL_COMPLETED, e));
                    }
                }
            }
        };
    }

    /**
     * Leaving and re-entering this state with events still queued lets onEnter replay them.
     */
    private void onRaspWorkCompleted(SchedulerEvent event) {
        Logger.logDebug("SM-BTooth", String.format("%s.%s", BluetoothSyncState.class.getName(), "onRaspWorkCompleted"));
        // The replacement instance starts with busy false and no pending task. With an empty queue
        // the machine goes idle instead.
        busy = false;
        if (hasPendingMessages()) {
            changeState(new BluetoothSyncState(getStateMachine()));
        } else {
            changeState(new IdleState(getStateMachine()));
        }
    }
}
