/*
 * Runs the whole app under Robolectric to check the background sync and the prescription push end
 * to end. Each test fills the TherapyDevice's logs and the server Account, starts the scheduler
 * service and the app up to Home, then waits for the sync's local broadcasts. It then checks
 * uploads, acknowledged sessions, settings written to the device and the state the machine ends
 * in. The InReach shadow decides whether a socket reaches the device at all. Later syncs are
 * started through the sleep screen's Refresh item, as a user would start them.
 */
package com.philips.dreammapper.connectionscheduler;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.dataconnection.BluetoothHelpFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.rasp.RaspCommand;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.Account;
import standin.Device;
import standin.StandInServer;
import standin.TherapyDevice;
import unnamed.ErrorState;
import unnamed.FragmentNavigator;
import unnamed.ReconnectState;
import unnamed.UserRepository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background sync (J30) and the prescription push (J31) as the sleep screen starts them: the
 * ConnectionScheduler service that Home starts runs the sync state machine against the device
 * stand-in, paired at ADDRESS, and the stand-in server.
 */
@Config(shadows = ConnectionSchedulerTest.InReach.class)
public class ConnectionSchedulerTest extends AppTestCase {

    /** Each socket the app opens to a device is a new one, answered by the device in reach, if any. */
    @Implements(BluetoothDevice.class)
    public static class InReach extends ShadowBluetoothDevice {
        /**
         * Static because Robolectric builds the shadow itself; null makes every later connect
         * fail.
         */
        static TherapyDevice device;
        @RealObject
        private BluetoothDevice real;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // A shadowed socket whose mDevice is set, so the socket reports the device it was
            // created from.
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ReflectionHelpers.setField(socket, "mDevice", real);
            ShadowBluetoothSocket shadow = shadowOf(socket);
            if (device != null) {
                // The device reads what the app writes to the socket and feeds its answers into
                // the socket's input.
                device.connect(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
            } else {
                // With nothing in reach, connecting throws, which the sync reports as
                // ACTION_BT_FAILED_TO_CONNECT.
                shadow.setConnectException(new IOException("out of reach"));
                socket.close();
            }
            return socket;
        }
    }

    /**
     * InReach answers for any address, so this only has to match between the stored user and the
     * bonded adapter device.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final TherapyDevice device = new TherapyDevice();
    /**
     * Actions of the watched sync broadcasts in arrival order; waitFor polls it to tell how far
     * the sync got.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private Account account;
    private ServiceController<ConnectionScheduler> service;
    private ActivityController<HomePannelActivity> home;

    /** The service's machine ends with the test. */
    @After
    public void stopApp() {
        // home is set last in startApp, so when it is non-null both controllers exist; a test that
        // failed earlier skips this.
        if (home != null) {
            home.pause().stop().destroy();
            service.destroy();
        }
    }

    @Before
    public void pairedPatient() {
        account = server.addAccount("pat@home.test", "secret");
        // The model and serial numbers match the TherapyDevice; the sync compares them with the
        // device it reaches, as the serial test shows.
        account.primary = new Device("SystemOne", "DreamStation", device.modelNumber, device.serialNumber);
        account.primary.hasBluetooth = true;
        account.country = "GB";
        account.consents.put("Privacy", true);
        account.consents.put("EULA", true);
        RespironicsUser user = signIn("pat@home.test", "secret");
        // The stored user must carry the address and Bluetooth type, so the change is saved back
        // for the scheduler to read.
        user.mDeviceConfigState.btAddress = ADDRESS;
        user.mDeviceConfigState.setConnectionType(ConnectionType.BLUETOOTH);
        new UserRepository().saveUser(user);
        PreferencesStore preferences = new PreferencesStore(context);
        preferences.setCountry("GB");
        preferences.commitChanges();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(ADDRESS)).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice(ADDRESS)));
        // Reset each time because the field is static; a test that cleared it would otherwise
        // leave the next one out of reach.
        InReach.device = device;
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"NEW_UDF_DATA", "ACTION_NO_NEW_DATA", "ACTION_LOG_FAILED_TO_UPLOAD",
                "ACTION_BT_FAILED", "ACTION_BT_FAILED_TO_CONNECT", "ACTION_BT_FAILED_TO_READ", "ACTION_BT_HELP_REQUESTED",
                "ACTION_INVALID_SERIAL", "RX_PUSH_COMPLETED"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @Test
    public void aSyncFromTheSleepScreenUploadsTheNewSessionsOnce() {
        // The server already holds session 100, so only 101 and 150 are uploaded and acknowledged.
        account.maxSessionIds.put(device.serialNumber, 100);
        byte[] big = new byte[300];
        big[0] = 0x10;
        device.logs.add((byte) 1, 100, new byte[] {9});
        device.logs.add((byte) 1, 101, big);
        device.logs.add((byte) 2, 150, new byte[] {4, 5});
        startApp();
        assertEquals("SleepMapper is running",
                shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> broadcasts.contains("NEW_UDF_DATA"));
        assertEquals("Data transfer complete", syncMessage());
        Account.Upload upload = account.uploads.get(0);
        assertEquals(List.of(device.serialNumber, device.modelNumber, device.softwareVersion),
                List.of(upload.serialNumber, upload.modelNumber, upload.firmwareVersion));
        // Worked: 300 bytes of big followed by {4, 5} make the 302 bytes of one upload, with
        // session 100's {9} absent.
        byte[] sessions = new byte[302];
        System.arraycopy(big, 0, sessions, 0, 300);
        sessions[300] = 4;
        sessions[301] = 5;
        assertArrayEquals(sessions, upload.logData);
        assertEquals(List.of(101, 150), device.logs.acknowledged);

        // With nothing new, the second sync still posts an upload, with empty log data, and
        // acknowledges nothing more.
        refresh();
        waitFor(() -> broadcasts.contains("ACTION_NO_NEW_DATA"));
        assertEquals("No new data to transfer", syncMessage());
        assertEquals(0, account.uploads.get(1).logData.length);
        assertEquals(List.of(101, 150), device.logs.acknowledged);
    }

    @Test
    public void aFailedUploadLeavesTheSessionsForTheNextSync() {
        device.logs.add((byte) 1, 5, new byte[] {7});
        // The first upload gets a 503, which the sync dialog shows as the generic HTTP error.
        failOnce("POST V002/Usage/Data");
        startApp();
        waitFor(() -> broadcasts.contains("ACTION_LOG_FAILED_TO_UPLOAD"));
        assertEquals(context.getString(R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE), syncMessage());

        refresh();
        waitFor(() -> broadcasts.contains("NEW_UDF_DATA"));
        assertArrayEquals(new byte[] {7}, account.uploads.get(account.uploads.size() - 1).logData);
        // Session 5 appears twice because both syncs acknowledged it, yet the second still pulled
        // and uploaded it.
        assertEquals(List.of(5, 5), device.logs.acknowledged);
    }

    @Test
    public void aLostLinkEndsInTheStateAndBroadcastsTheCodeGives() {
        // Out of reach, the connect fails; the machine waits in ReconnectState rather than
        // ErrorState.
        InReach.device = null;
        startApp();
        waitFor(() -> broadcasts.contains("ACTION_BT_FAILED"));
        assertTrue(broadcasts.contains("ACTION_BT_FAILED_TO_CONNECT"));
        waitFor(() -> state() instanceof ReconnectState);
        assertEquals(context.getString(R.string.ALERT_BT_COMM_ERROR_MESSAGE), syncMessage());

        InReach.device = device;
        device.logs.add((byte) 1, 1, new byte[] {1});
        // Now the connect succeeds, but the link drops at the pull command. The result is a read
        // failure, a help request, ErrorState with BluetoothHelpFragment on top, and no upload.
        device.logs.loseLinkAt = RaspCommand.PULL_PACKETS.getCode();
        refresh();
        waitFor(() -> broadcasts.contains("ACTION_BT_HELP_REQUESTED"));
        assertTrue(broadcasts.contains("ACTION_BT_FAILED_TO_READ"));
        assertTrue(state() instanceof ErrorState);
        assertTrue(FragmentNavigator.getTopFragment(home.get()) instanceof BluetoothHelpFragment);
        assertTrue(account.uploads.isEmpty());
    }

    @Test
    public void aPendingPrescriptionIsWrittenToTheDeviceAndReported() {
        device.logs.add((byte) 1, 1, new byte[] {1});
        account.prescriptionPackets.add(new Account.Packet("p1", new byte[] {1, 2}, false));
        account.prescriptionPackets.add(new Account.Packet("p2", new byte[] {3}, false));
        // The push is started from the feed's prescription message once the pull is done.
        prescriptionMessageWhilePending();
        // The first settings report fails, so the report is posted twice while each packet is
        // written to the device once.
        failOnce("POST V002/Device/Settings");
        startApp();
        waitFor(() -> broadcasts.contains("RX_PUSH_COMPLETED"));
        // the sleep screen reloads the feed after the push; the message has gone, so no push follows
        idle(2000);
        // Recorded requests carry their query string, hence the "?" in the prefix.
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("POST V002/Device/Settings?")).count());
        assertEquals(2, device.logs.settings.size());
        assertArrayEquals(new byte[] {1, 2}, device.logs.settings.get(0));
        assertArrayEquals(new byte[] {3}, device.logs.settings.get(1));
        Account.SettingsReport report = account.settingsReports.get(0);
        assertEquals(device.serialNumber, report.serialNumber);
        assertArrayEquals(new byte[] {1, 2}, report.results.get("p1"));
        assertArrayEquals(new byte[] {3}, report.results.get("p2"));
        // The server drops the packets once their results are reported, which clears the message
        // from the feed.
        assertTrue(account.prescriptionPackets.isEmpty());
    }

    @Test
    public void aDeviceWithAnotherSerialNumberIsNeitherWrittenNorPulled() {
        device.logs.add((byte) 1, 1, new byte[] {1});
        account.prescriptionPackets.add(new Account.Packet("p1", new byte[] {1, 2}, false));
        prescriptionMessageWhilePending();
        // the patient's device is swapped for another between the pull and the push
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The serial changes on the first NEW_UDF_DATA, so the pull and upload see the old
                // serial and only the push meets the new one.
                synchronized (device) {
                    device.serialNumber = "J99999999";
                }
            }
        }, new IntentFilter("NEW_UDF_DATA"));
        startApp();
        waitFor(() -> broadcasts.contains("ACTION_INVALID_SERIAL"));
        assertTrue(state() instanceof ErrorState);
        assertTrue(device.logs.settings.isEmpty());
        assertTrue(account.settingsReports.isEmpty());

        // Cleared so the wait below matches a fresh ACTION_INVALID_SERIAL, not the first sync's.
        broadcasts.clear();
        refresh();
        waitFor(() -> broadcasts.contains("ACTION_INVALID_SERIAL"));
        // The second sync stops at the serial check, so it adds no upload and no acknowledgement.
        assertEquals(1, account.uploads.size());
        assertEquals(List.of(1), device.logs.acknowledged);
    }

    /**
     * Starts the scheduler service, as Home does on start (Robolectric starts no service by
     * itself), then the app up to Home.
     */
    private void startApp() {
        service = Robolectric.buildService(ConnectionScheduler.class).create().startCommand(0, 1);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent that the splash screen
        // started.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        home = Robolectric.buildActivity(HomePannelActivity.class, next[0]).setup();
        // Home on start asks for the scheduler service.
        assertEquals(ConnectionScheduler.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    private SchedulerState state() {
        // Reads the service's private state machine to see its current state.
        return ReflectionHelpers.<StateMachine>getField(service.get(), "connectionController").currentState;
    }

    /** The sleep screen's popup menu: Refresh. */
    private void refresh() {
        home.get().getMenuButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.refresh_text).performClick();
    }

    /** The message of the sleep screen's Bluetooth sync dialog. */
    private String syncMessage() {
        // requireView throws if the sync dialog's fragment has no view, so a missing dialog fails
        // the test.
        return ((TextView) home.get().getSupportFragmentManager().findFragmentByTag("BluetoothProgress").requireView()
                .findViewById(R.id.bluetooth_progress_text)).getText().toString();
    }

    /** The server fails the next call of a route ("METHOD path") with 503, then answers as before. */
    private void failOnce(String route) {
        // The old endpoint is kept before being replaced, so every call after the failed one gets
        // its usual answer.
        StandInServer.Endpoint endpoint = ReflectionHelpers.<Map<String, StandInServer.Endpoint>>getField(server, "routes").get(route);
        // A one-element array lets the lambda record that it has already failed once.
        boolean[] failed = {false};
        server.route(route.split(" ")[0], route.split(" ")[1], (a, call) -> {
            if (failed[0]) {
                return endpoint.answer(a, call);
            }
            failed[0] = true;
            return new StandInServer.Reply(503, new JsonObject());
        });
    }

    /** The feed holds a prescription message while settings packets wait. */
    private void prescriptionMessageWhilePending() {
        account.messages.add(new Account.Message("rx", "PRESCRIPTION", "New settings", "Your settings changed"));
    }
}
