/*
 * Drives the app's Bluetooth set-up of the therapy device under Robolectric, with a
 * BluetoothDevice shadow that wires each RFCOMM socket to a TherapyDevice and makes bonding
 * succeed at once. Setup gives the account a Bluetooth-capable primary device, calls prepare for
 * country, consents, permissions and an enabled adapter, then signs in. Tests launch the app and
 * answer its prompts through the public static helpers (pair, choose, bringIntoRange,
 * awaitMessage), which other tests can reuse. Radio.device is static state shared by every shadow:
 * prepare sets it, and null makes each later socket fail. An After step waits for the set-up
 * progress to close before the test ends.
 */
package com.philips.dreammapper.fragment.dataconnection;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.DeviceConfigurationState;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import standin.Account;
import standin.Device;
import standin.TherapyDevice;
import unnamed.UserRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pairing and verifying the therapy device over Bluetooth, from the prompt the app shows at its
 * start, with the stand-in device in range.
 */
@Config(shadows = BluetoothSetupFragmentTest.Radio.class)
public class BluetoothSetupFragmentTest extends AppTestCase {

    /**
     * Every device brought into range gets this address, and the saved pairing is checked against
     * it.
     */
    public static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * The phone's Bluetooth: each socket the app opens leads to the stand-in (none while it is out
     * of reach); bonding succeeds and is announced.
     */
    @Implements(BluetoothDevice.class)
    public static class Radio extends ShadowBluetoothDevice {
        /**
         * Static, because Robolectric makes one shadow per BluetoothDevice and all of them must
         * reach the same device. Null means out of reach.
         */
        public static TherapyDevice device;
        /**
         * The BluetoothDevice this shadow belongs to, used as the socket's device and as the
         * bonded entry.
         */
        @RealObject private BluetoothDevice self;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // An IOException here is what a failed connect looks like to the app, so a null device
            // reads as out of reach. The uuid is not checked.
            if (device == null) {
                throw new IOException("out of reach");
            }
            // The socket is made without a constructor, so its device field is set by reflection.
            // Its shadow's output sink and input feeder go to the device, so bytes the app writes
            // reach it and its replies are read back.
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ReflectionHelpers.setField(socket, "mDevice", self);
            ShadowBluetoothSocket streams = Shadow.extract(socket);
            device.connect(streams.getOutputStreamSink(), streams.getInputStreamFeeder());
            return socket;
        }

        @Implementation
        protected boolean createBond() {
            // Bonding completes in one step: the device is marked bonded and added to a copy of
            // the adapter's bonded set, and since that is a set, a repeated bond adds no
            // duplicate.
            setCreatedBond(true);
            setBondState(BluetoothDevice.BOND_BONDED);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
            bonded.add(self);
            shadowOf(adapter).setBondedDevices(bonded);
            // The broadcast reports BONDING to BONDED for this device, the change a bond-state
            // receiver in the app would wait for.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, self)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
            return true;
        }
    }

    /**
     * A new TherapyDevice for each test, since JUnit makes a new instance per test method.
     */
    private final TherapyDevice device = new TherapyDevice();
    private Account account;
    private HomePannelActivity home;

    @Before
    public void signInWithABluetoothDevice() {
        account = server.addAccount("pat@home.test", "secret");
        // The name "PR BT 5678" brought into range later shares the last four digits of this
        // serial. refusesWhatItCannotVerify keeps that name and changes only the leading digits,
        // so the name alone does not tell the two devices apart.
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J12345678");
        account.primary.hasBluetooth = true;
        // prepare runs before sign-in and launch, so the app starts with these settings in place.
        prepare(account, device);
        signIn("pat@home.test", "secret");
    }

    /** Country and consents settled; Bluetooth on and allowed; the device in reach. */
    public static void prepare(Account account, TherapyDevice device) {
        // The server account and the local preferences are given the same country.
        account.country = "GB";
        account.consents.put("Privacy", true);
        account.consents.put("EULA", true);
        PreferencesStore prefs = new PreferencesStore(RuntimeEnvironment.getApplication());
        prefs.setCountry("GB");
        prefs.commitChanges();
        // Setting this also undoes a null left by an earlier test, because the field is static.
        Radio.device = device;
        // Location and the Bluetooth connect and scan permissions are granted up front so no
        // permission prompt interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The app closes the set-up progress on a timer; a test ends after it, so it stays in its test. */
    @After
    public void waitForTheProgressToClose() {
        // home is null when a test failed before launching, and then there is nothing to wait for.
        if (home != null) {
            waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("BluetoothSetupProgress") == null);
        }
    }

    @Test
    public void pairsAndVerifiesTheDeviceFromTheStartPrompt() {
        home = (HomePannelActivity) launch(SplashScreenActivity.class);
        pair(home);

        // A new repository reads the user the app stored, so this checks the saved pairing and not
        // in-memory state.
        DeviceConfigurationState state = new UserRepository().getUser().mDeviceConfigState;
        assertEquals(ADDRESS, state.btAddress);
        assertEquals("PR BT 5678", state.btDeviceName);
        assertEquals(ConnectionType.BLUETOOTH, state.getConnectionType());
        // The consents given during set-up are recorded on the server account.
        assertEquals(true, account.consents.get("Bluetooth"));
        assertEquals(true, account.consents.get("DMToEADataSharing"));
    }

    /**
     * No device found; another serial, told once; then (paired, so no discovery) missing
     * interfaces; then out of reach, which unpairs the therapy device and no other.
     */
    @Test
    public void refusesWhatItCannotVerify() {
        // A second bonded device that is not a therapy device, used at the end to show that
        // unpairing touches only the therapy device.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setCreatedBond(true);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(headset));
        home = (HomePannelActivity) launch(SplashScreenActivity.class);
        awaitMessage(home.getString(R.string.ALERT_USE_BLUETOOTH_MESSAGE));
        choose(home);
        // Discovery finishes with nothing found, which brings up the no-device message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        awaitMessage(home.getString(R.string.ALERT_BT_SETUP_NO_CPAP_FOUND_MESSAGE));

        device.serialNumber = "J99995678";
        choose(home);
        bringIntoRange("PR BT 5678");
        // The message is formatted with the serial the account expects, not the one the device
        // reports.
        String wrongSerial = home.getString(R.string.ALERT_WRONG_CPAP_MESSAGE, "J12345678");
        awaitMessage(wrongSerial);
        // The progress must close before counting, so a late repeat of the message would still be
        // seen.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("BluetoothSetupProgress") == null);
        // Exactly one dialog with this text: the wrong serial is reported once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> says(d, wrongSerial)).count());

        device.serialNumber = "J12345678";
        // With this interface list the app reports the device as not supported.
        device.interfaces = new short[] {0, 13};
        choose(home);
        awaitMessage(home.getString(R.string.ALERT_BT_SETUP_CPAP_NOT_SUPPORTED_MESSAGE));
        // A refused device leaves the stored connection type other than Bluetooth.
        assertNotEquals(ConnectionType.BLUETOOTH, new UserRepository().getUser().mDeviceConfigState.getConnectionType());

        Radio.device = null;
        choose(home);
        awaitMessage(home.getString(R.string.ALERT_BT_SETUP_NO_CPAP_FOUND_MESSAGE));
        assertEquals(BluetoothDevice.BOND_BONDED, headset.getBondState());
        // The other bonded entry is the therapy device bonded earlier in this test; get throws if
        // no such entry exists.
        assertEquals(BluetoothDevice.BOND_NONE, BluetoothAdapter.getDefaultAdapter().getBondedDevices().stream()
                .filter(d -> !d.equals(headset)).findFirst().get().getBondState());
    }

    /** Answers the start's Bluetooth prompt, pairs "PR BT 5678", gives the data-sharing consent. */
    public static void pair(FragmentActivity home) {
        awaitMessage(home.getString(R.string.ALERT_USE_BLUETOOTH_MESSAGE));
        choose(home);
        bringIntoRange("PR BT 5678");
        // The consent dialog's text is its two sections joined with nothing between them.
        awaitMessage(home.getString(R.string.ALERT_BT_CONSENT_SECTION_1) + home.getString(R.string.ALERT_BT_CONSENT_SECTION_2));
        // Set-up is over once its fragment has left the activity.
        waitFor(() -> find(home, BluetoothSetupFragment.class) == null);
    }

    /** Once an earlier try's progress has closed: gives the Bluetooth consent unless given, taps Choose. */
    public static void choose(FragmentActivity home) {
        // Both conditions are needed: the set-up screen must be shown, and no earlier try's
        // progress may still be open.
        waitFor(() -> find(home, BluetoothSetupFragment.class) != null
                && home.getSupportFragmentManager().findFragmentByTag("BluetoothSetupProgress") == null);
        View view = find(home, BluetoothSetupFragment.class).getView();
        Button choose = view.findViewById(R.id.data_connection_choose_button);
        // A disabled Choose button means the Bluetooth consent is not yet given; toggling it
        // enables the button.
        if (!choose.isEnabled()) {
            view.findViewById(R.id.sec_bt_setup_consent_toggle_btn).performClick();
            waitFor(choose::isEnabled);
        }
        choose.performClick();
    }

    /** The device with the given name comes into range of the discovery the app started. */
    public static void bringIntoRange(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Waits until the app has started discovery, so the found broadcast arrives while it is
        // listening.
        waitFor(adapter::isDiscovering);
        // The same address gives the same device each call, so repeated tries find one device.
        BluetoothDevice found = adapter.getRemoteDevice(ADDRESS);
        shadowOf(found).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found));
    }

    /**
     * Searches only the activity's top-level fragments, not child fragments, and returns the first
     * of the type or null.
     */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    public static void awaitMessage(String text) {
        // Most prompts are answered with the positive button.
        awaitMessage(text, R.id.positiveButton);
    }

    /** Waits for a message dialog with the text and taps the button. */
    public static void awaitMessage(String text, int button) {
        // A one-slot array lets the lambda hand the dialog it found back out of the wait.
        Dialog[] shown = new Dialog[1];
        // Only dialogs still showing count, since ShadowDialog also keeps the ones already
        // dismissed.
        waitFor(() -> (shown[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && says(d, text))
                .findFirst().orElse(null)) != null);
        shown[0].findViewById(button).performClick();
    }

    /** Whether the dialog is a message dialog with the text. */
    private static boolean says(Dialog dialog, String text) {
        // Any dialog that is not a MessageDialog is never a match, whatever it shows.
        return dialog instanceof MessageDialog && text.equals(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }
}
