/*
 * Walks the Wi-Fi set-up of a Bluetooth-capable, Wi-Fi-built therapy device through Home.
 * openWifiStatus seeds the account, answers the start's Wi-Fi prompt, picks and reaches the device
 * over Bluetooth, and stops on the Wi-Fi status screen. From there the tests change the network or
 * leave the form before the scan answers; a third test runs the same flow from Settings. The
 * TherapyDevice passed to prepare is read directly afterwards, so the tests check its current
 * network and received list as well as the screens.
 */
package com.philips.dreammapper.fragment.wifi;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.settings.TherapyDeviceFragment;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Account;
import standin.Device;
import standin.DeviceWifi;
import standin.TherapyDevice;
import unnamed.FragmentNavigator;
import unnamed.UserRepository;

import static com.philips.dreammapper.fragment.dataconnection.BluetoothSetupFragmentTest.*;
import static com.philips.dreammapper.fragment.settings.ChangeDeviceSerialNumberFragmentTest.openTherapyDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The therapy device's Wi-Fi set up over Bluetooth, from the prompt the app shows at its start.
 */
@Config(shadows = Radio.class)
public class WiFiConfigurationFragmentTest extends AppTestCase {

    /**
     * Signs in with a Wi-Fi-built device in airplane mode, answers the start's Wi-Fi prompt and
     * pairs; returns once the device's Wi-Fi status shows.
     */
    private HomePannelActivity openWifiStatus(TherapyDevice device) {
        // Airplane mode is set on the device before pairing; the airplane-mode message is awaited
        // once the device is in range.
        device.wifi.airplaneMode = true;
        Account account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J12345678");
        account.primary.builtWithWifi = true;
        account.primary.hasBluetooth = true;
        account.linkedClinicians = 1;
        prepare(account, device);
        signIn("pat@home.test", "secret");

        HomePannelActivity activity = (HomePannelActivity) launch(SplashScreenActivity.class);
        // The flow waits for the stored user's isHcpAvailable before looking for the Wi-Fi prompt;
        // the account here has one linked clinician, unlike the Settings test.
        waitFor(() -> new UserRepository().getUser().isHcpAvailable);
        // The prompt is answered without naming a button, unlike the decline with the negative
        // button in the Settings test, and the Wi-Fi introduction follows.
        awaitMessage(activity.getString(R.string.ALERT_USE_WIFI_MESSAGE));
        waitFor(() -> find(activity, WiFiIntroductionFragment.class) != null);
        find(activity, WiFiIntroductionFragment.class).getView().findViewById(R.id.next_button).performClick();
        choose(activity);
        bringIntoRange("PR BT 5678");
        awaitMessage(activity.getString(R.string.ALERT_WIFI_AIRPLANE_MODE_DISABLED_MESSAGE));
        // Returns only once the status layout is shown, not merely when the status fragment
        // exists.
        waitFor(() -> find(activity, WiFiStatusFragment.class).getView().findViewById(R.id.wifi_status_layout).isShown());
        return activity;
    }

    @Test
    public void setsUpTheDevicesWifiOverBluetooth() {
        TherapyDevice device = new TherapyDevice();
        DeviceWifi.Network home = new DeviceWifi.Network("Home", 4, 70, "secret1");
        device.wifi.networks.add(home);
        device.wifi.networks.add(new DeviceWifi.Network("Cafe", 3, 40, "coffee"));
        // The current network is index 1, Cafe, so the status header is formatted with "Cafe".
        device.wifi.current = device.wifi.networks.get(1);
        HomePannelActivity activity = openWifiStatus(device);
        View status = find(activity, WiFiStatusFragment.class).getView();
        assertEquals(activity.getString(R.string.SCREEN_WIFI_STATUS_HEADER_WITH_NETWORK, "Cafe"),
                ((TextView) status.findViewById(R.id.text_info)).getText().toString());

        status.findViewById(R.id.wifi_change).performClick();
        // The form is read only after its dropdown holds three entries, with two networks on the
        // device.
        waitFor(() -> find(activity, WiFiConfigurationFragment.class) != null
                && ((Spinner) find(activity, WiFiConfigurationFragment.class).getView().findViewById(R.id.wifi_dropdown)).getCount() == 3);
        View form = find(activity, WiFiConfigurationFragment.class).getView();
        Spinner networks = form.findViewById(R.id.wifi_dropdown);
        // Home is awaited at position 0 and Cafe checked at 1, the same order as the device's
        // network list.
        waitFor(() -> "Home".equals(networks.getItemAtPosition(0)));
        assertEquals("Cafe", networks.getItemAtPosition(1));
        networks.setSelection(0);
        EditText password = form.findViewById(R.id.wifi_password_value);
        // The field keeps at most 65 characters, so 70 are cut to 65. That password does not match
        // Home's "secret1" and the save fails.
        password.setText("x".repeat(70));
        assertEquals(65, password.length());
        form.findViewById(R.id.save_wifi_button).performClick();
        awaitMessage(activity.getString(R.string.ALERT_WIFI_CONFIGURATION_FAILED_MESSAGE));

        // The set-up progress must be gone before the second attempt.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("BluetoothSetupProgress") == null);
        password.setText("secret1");
        form.findViewById(R.id.save_wifi_button).performClick();
        awaitMessage(activity.getString(R.string.ALERT_WIFI_STATUS_RESULT_SUCCESS));
        // After success the device's current network is the same Home object that was added, and
        // the stored connection type then turns to WIFI.
        assertEquals(home, device.wifi.current);
        waitFor(() -> new UserRepository().getUser().mDeviceConfigState.getConnectionType() == ConnectionType.WIFI
                && activity.getSupportFragmentManager().findFragmentByTag("BluetoothSetupProgress") == null);
    }

    /** The scan's answer arriving after the user has left the Wi-Fi form is dropped. */
    @Test
    public void aScanAnsweredAfterTheFormWasLeftIsDropped() {
        TherapyDevice device = new TherapyDevice();
        device.wifi.networks.add(new DeviceWifi.Network("Home", 4, 70, "secret1"));
        device.wifi.current = device.wifi.networks.get(0);
        HomePannelActivity activity = openWifiStatus(device);

        // Counts what the device has received before the form opens, so the later wait sees the
        // scan the form sends.
        int sent = device.received.size();
        find(activity, WiFiStatusFragment.class).getView().findViewById(R.id.wifi_change).performClick();
        // Running pending transactions opens the form at once, and back then closes it before the
        // scan can answer.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(find(activity, WiFiConfigurationFragment.class));
        // The scan still reaches the device even though the form is gone.
        waitFor(() -> device.received.size() > sent
                && activity.getSupportFragmentManager().findFragmentByTag("BluetoothSetupProgress") == null);
        // The progress closes on a timer; the test ends after it and the status screen's own query.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        idle(1000);
        // After a further second of idle time the status screen must still be resumed, so the late
        // answer opened nothing over it.
        assertTrue(find(activity, WiFiStatusFragment.class).isResumed());
    }

    /** Leaving the Wi-Fi flow started from Settings goes back to the settings stack. */
    @Test
    public void wifiFlowFromSettingsEndsBackOnSettings() {
        TherapyDevice device = new TherapyDevice();
        device.wifi.airplaneMode = true;
        // Same device set-up as openWifiStatus, but with no linked clinician.
        Account account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J12345678");
        account.primary.builtWithWifi = true;
        account.primary.hasBluetooth = true;
        prepare(account, device);
        signIn("pat@home.test", "secret");

        HomePannelActivity activity = (HomePannelActivity) launch(SplashScreenActivity.class);
        // The start prompt is declined, and Wi-Fi is entered through the therapy device row in
        // Settings instead.
        awaitMessage(activity.getString(R.string.ALERT_USE_WIFI_MESSAGE), R.id.negativeButton);
        openTherapyDevice(activity);
        activity.findViewById(R.id.wifi_primary_row_layout).performClick();
        waitFor(() -> find(activity, WiFiIntroductionFragment.class) != null);
        find(activity, WiFiIntroductionFragment.class).getView().findViewById(R.id.next_button).performClick();
        choose(activity);
        bringIntoRange("PR BT 5678");
        // Declining the airplane-mode message leaves the flow, and the therapy device settings
        // must end up on top.
        awaitMessage(activity.getString(R.string.ALERT_WIFI_AIRPLANE_MODE_DISABLED_MESSAGE), R.id.negativeButton);
        waitFor(() -> FragmentNavigator.getTopFragment(activity) instanceof TherapyDeviceFragment);
    }
}
