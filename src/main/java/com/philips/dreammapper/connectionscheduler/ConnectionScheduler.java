/*
 * Android service that runs a SyncContext state machine on a TaskRunner worker thread and feeds it
 * events. On API 26 and up, onCreate shows a foreground notification; it then builds the
 * controller and registers it with the runner. The first onStartCommand starts the runner, waits
 * for the controller, routes local broadcasts for the controller's actions to it through the
 * receiver and queues one TIMER event. Every onStartCommand sends START. onDestroy stops the timer
 * executor and the receiver, exits the current state, sends STOP and stops the runner, while
 * isBluetoothSetup separately inspects the stored user's active device.
 */
package com.philips.dreammapper.connectionscheduler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.R;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.EventType;
import unnamed.SyncContext;
import unnamed.SyncEvent;
import unnamed.UserRepository;

/**
 * This class is ConnectionScheduler service to synchronize.
 */
public class ConnectionScheduler extends Service {

    private final String logTag = ConnectionScheduler.class.getSimpleName();

    private static final TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    private static final TimeUnit intervalUnit = timeUnit;

    /**
     * Single-thread executor that only delivers the TIMER event; onDestroy shuts it down with
     * shutdownNow.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final ConnectionSchedulerBroadcastReceiver receiver = new ConnectionSchedulerBroadcastReceiver();
    /**
     * Set in onCreate; after that, actionSource holds it, and after startScheduling the receiver
     * holds it too.
     */
    private SyncContext connectionController = null;
    private final TaskRunner actionSource = new TaskRunner();

    /**
     * Creates foreground notification text.
     *
     * @return updated notification text
     */
    private CharSequence getNotificationTitle() {
        // Looks the format string up by name in the platform's "android" package, loads it through
        // this service's resources and fills its placeholder with the app name.
        String str = getString(Resources.getSystem().getIdentifier("app_running_notification_title", "string",
                "android"));
        return String.format(str, getResources().getString(R.string.app_name_default));
    }

    private void showForegroundNotification2() {
        // Below API 26 no channel or notification is created and the service is not promoted to
        // the foreground.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.logDebug(logTag,"In showForegroundNotification()");

            /***** Android 26  and above  below code to support foreground service implmentation ***/
            NotificationCompat.Builder builder;
            String NOTIF_CHANNEL_ID = "DM_Notification_my_service";
            // IMPORTANCE_NONE here and PRIORITY_MIN below keep the foreground notification
            // low-key; creating a channel whose ID already exists does not add a second one.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIF_CHANNEL_ID,"DM_Notification", NotificationManager.IMPORTANCE_NONE);
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this, NOTIF_CHANNEL_ID);
            Notification notification = builder.setContentTitle(getNotificationTitle()).setSmallIcon(R.drawable.status_bar_icon).setPriority(Notification.PRIORITY_MIN).build();
            // Promotes the service with this notification; stopForeground(true) in onDestroy
            // removes it again.
            startForeground(9, notification);
        }
    }

    /**
     * Initialize the task runner, launch the connection controller thread.
     * Register all state actions.
     */
    private void startScheduling() {
        try {
            // Submits each registered task, here the controller added in onCreate, to its own pool
            // thread and gives each the shared start latch.
            actionSource.start();
            // Wait upto 20 secs until connection controller is ready and not blocked
            actionSource.awaitCompletion(20 * 1000, timeUnit);
            // Scheduling goes on after the wait whether it ended by the latch reaching zero or by
            // the 20 s timeout.
            if (connectionController != null) {
                receiver.addListener(connectionController);
            }
            // The filter holds each action the listeners declared through getActions, so only
            // those local broadcasts reach the receiver's onReceive.
            IntentFilter filter = new IntentFilter();
            for (String action : receiver.getActions()) {
                filter.addAction(action);
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

            // Runs once, with zero delay, on the scheduler thread; nothing here repeats it.
            scheduler.schedule(new Runnable() {
                @Override public void run() {
                    connectionController.sendMessage(new SyncEvent(EventType.TIMER));
                }
            }, 0, intervalUnit);

        } catch (InterruptedException e) {
            // Restores the interrupt flag that the wait cleared so callers can still see it;
            // receiver registration and the TIMER event are skipped in this case.
            Logger.logError("SM-BTooth","Errror Starting RASPManager", e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification2();
        connectionController = new SyncContext(this);
        actionSource.addTask(connectionController);
    }

    @Override
    public void onDestroy() {
        try {
            // The timer stops and the receiver is unregistered first, so no new TIMER or broadcast
            // events reach the controller while it shuts down.
            scheduler.shutdownNow();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            if (connectionController != null) {
                // The current state's onExit runs before STOP is queued; its exceptions are
                // discarded so the rest of the teardown still runs.
                if(connectionController.currentState != null) {
                    try {
                        connectionController.currentState.getStateMachine();
                        connectionController.currentState.onExit();
                    } catch (Exception e) {

                    }
                }
                // Queues STOP on the controller's handler with STOP's code as the message what,
                // the same message sendMessage would build.
                Message m = connectionController.handler.obtainMessage(EventType.STOP.code, new SyncEvent(EventType.STOP));
                connectionController.handler.sendMessage(m);
            }
            // Sends each runner task a stop message through its handler.
            actionSource.stop();
            // On API 26 and up the service only leaves the foreground and removes its
            // notification; below that it calls stopSelf.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            Logger.logError("SM-Detail", "App threw an exception on destroying session full stack trace is "
                    + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e), e);
        }
        // Reached even when teardown threw, because the catch above logs and swallows the
        // exception.
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Only the first start runs startScheduling before sending START; later starts just send
        // START, so the receiver is registered once per service instance.
        if (!actionSource.isStarted()) {
            startScheduling();
            if (connectionController != null)
                connectionController.sendMessage(new SyncEvent(EventType.START));
        } else {
            if (connectionController != null)  {
                connectionController.sendMessage(new SyncEvent(EventType.START));
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Checks whether user enabled bluetooth connection at patient end.
     *
     * @return true if bluetooth is setup else false
     */
    public boolean isBluetoothSetup() {
        // True only when a stored user has an active device whose connection type is BLUETOOTH and
        // whose btAddress is neither null nor empty; a null user or device returns false at once.
        RespironicsUser user = new UserRepository().getUser();
        boolean isBluetoothSetup = false;
        if (user == null || user.mActiveDevice == null) {
            Logger.logDebug("SM-BTooth", "User null or ActiveDevice is null");
            return false;
        }else {
            try {
                if(user.mActiveDevice.getConnectionType() == ConnectionType.BLUETOOTH &&
                        org.apache.commons.lang3.StringUtils.isNotEmpty(user.mActiveDevice.btAddress)){
                    isBluetoothSetup = true;
                }
            }catch(Exception e) {
                // An exception during the check is only logged and leaves the result false.
                Logger.logDebug("SM-BTooth","Error: " + e.getStackTrace());
            }
            Logger.logDebug("SM-BTooth", "isBluetoothSetup =" + isBluetoothSetup + " for active device name check:" + user.mActiveDevice.btDeviceName);
            if(!isBluetoothSetup) {
                Logger.logDebug("SM-BTooth", "Bluetooth not setup connectionType is " + user.mActiveDevice.getConnectionType() + " device address is " + user.mActiveDevice.btAddress);
            }
            return isBluetoothSetup;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven through start commands
        // only.
        return null;
    }

    /**
     * Supplies an EventType; RegisterTask adds non-null instances to a StateMachine's actions
     * list.
     */
    public interface ActionSource {
        EventType getAction();
    }

}
