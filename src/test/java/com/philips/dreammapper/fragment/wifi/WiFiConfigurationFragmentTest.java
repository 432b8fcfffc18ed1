package com.philips.dreammapper.fragment.wifi;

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

import standin.Account;
import standin.Device;
import standin.DeviceWifi;
import standin.TherapyDevice;
import unnamed.FragmentNavigator;
import unnamed.UserRepository;

import static com.philips.dreammapper.fragment.dataconnection.BluetoothSetupFragmentTest.*;
import static com.philips.dreammapper.fragment.settings.ChangeDeviceSerialNumberFragmentTest.openTherapyDevice;
import static org.junit.Assert.assertEquals;

/**
 * The therapy device's Wi-Fi set up over Bluetooth, from the prompt the app shows at its start.
 */
@Config(shadows = Radio.class)
public class WiFiConfigurationFragmentTest extends AppTestCase {

    @Test
    public void setsUpTheDevicesWifiOverBluetooth() {
        // Two networks, with "Cafe" (index 1) as the current one and airplane mode on.
        TherapyDevice device = new TherapyDevice();
        DeviceWifi.Network home = new DeviceWifi.Network("Home", 4, 70, "secret1");
        device.wifi.networks.add(home);
        device.wifi.networks.add(new DeviceWifi.Network("Cafe", 3, 40, "coffee"));
        device.wifi.current = device.wifi.networks.get(1);
        device.wifi.airplaneMode = true;
        Account account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J12345678");
        account.primary.builtWithWifi = true;
        account.primary.hasBluetooth = true;
        // The test waits on this clinician link before looking for the Wi-Fi prompt.
        account.linkedClinicians = 1;
        prepare(account, device);
        signIn("pat@home.test", "secret");

        HomePannelActivity activity = (HomePannelActivity) launch(SplashScreenActivity.class);
        waitFor(() -> new UserRepository().getUser().isHcpAvailable);
        awaitMessage(activity.getString(R.string.ALERT_USE_WIFI_MESSAGE));
        waitFor(() -> find(activity, WiFiIntroductionFragment.class) != null);
        find(activity, WiFiIntroductionFragment.class).getView().findViewById(R.id.next_button).performClick();
        choose(activity);
        // The name ends in the same four digits as the serial above.
        bringIntoRange("PR BT 5678");
        // The device started with airplane mode on. This message comes before the status screen
        // shows.
        awaitMessage(activity.getString(R.string.ALERT_WIFI_AIRPLANE_MODE_DISABLED_MESSAGE));
        waitFor(() -> find(activity, WiFiStatusFragment.class).getView().findViewById(R.id.wifi_status_layout).isShown());
        View status = find(activity, WiFiStatusFragment.class).getView();
        // The header names the network that was current on the device.
        assertEquals(activity.getString(R.string.SCREEN_WIFI_STATUS_HEADER_WITH_NETWORK, "Cafe"),
                ((TextView) status.findViewById(R.id.text_info)).getText().toString());

        status.findViewById(R.id.wifi_change).performClick();
        // The form is read only once the dropdown holds three entries for the two networks, so the
        // list has loaded.
        waitFor(() -> find(activity, WiFiConfigurationFragment.class) != null
                && ((Spinner) find(activity, WiFiConfigurationFragment.class).getView().findViewById(R.id.wifi_dropdown)).getCount() == 3);
        View form = find(activity, WiFiConfigurationFragment.class).getView();
        Spinner networks = form.findViewById(R.id.wifi_dropdown);
        // The entries follow the device's order, so "Home" is first.
        waitFor(() -> "Home".equals(networks.getItemAtPosition(0)));
        assertEquals("Cafe", networks.getItemAtPosition(1));
        networks.setSelection(0);
        EditText password = form.findViewById(R.id.wifi_password_value);
        // The field accepts 70 typed characters but keeps only 65.
        password.setText("x".repeat(70));
        assertEquals(65, password.length());
        form.findViewById(R.id.save_wifi_button).performClick();
        // The password does not match the network's, so the set-up reports failure.
        awaitMessage(activity.getString(R.string.ALERT_WIFI_CONFIGURATION_FAILED_MESSAGE));

        // The retry waits for the progress fragment to go, so two saves never overlap.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("BluetoothSetupProgress") == null);
        password.setText("secret1");
        form.findViewById(R.id.save_wifi_button).performClick();
        awaitMessage(activity.getString(R.string.ALERT_WIFI_STATUS_RESULT_SUCCESS));
        // The same network object is now current on the device.
        assertEquals(home, device.wifi.current);
        // The connection type switches to Wi-Fi, and the progress fragment is gone before the test
        // ends.
        waitFor(() -> new UserRepository().getUser().mDeviceConfigState.getConnectionType() == ConnectionType.WIFI
                && activity.getSupportFragmentManager().findFragmentByTag("BluetoothSetupProgress") == null);
    }

    /** Leaving the Wi-Fi flow started from Settings goes back to the settings stack. */
    @Test
    public void wifiFlowFromSettingsEndsBackOnSettings() {
        TherapyDevice device = new TherapyDevice();
        device.wifi.airplaneMode = true;
        Account account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J12345678");
        account.primary.builtWithWifi = true;
        account.primary.hasBluetooth = true;
        prepare(account, device);
        signIn("pat@home.test", "secret");

        HomePannelActivity activity = (HomePannelActivity) launch(SplashScreenActivity.class);
        // Declining the start-up prompt means the flow is entered from the therapy device screen
        // instead.
        awaitMessage(activity.getString(R.string.ALERT_USE_WIFI_MESSAGE), R.id.negativeButton);
        openTherapyDevice(activity);
        activity.findViewById(R.id.wifi_primary_row_layout).performClick();
        waitFor(() -> find(activity, WiFiIntroductionFragment.class) != null);
        find(activity, WiFiIntroductionFragment.class).getView().findViewById(R.id.next_button).performClick();
        choose(activity);
        bringIntoRange("PR BT 5678");
        // Declining this message ends the flow and returns to the screen it was opened from.
        awaitMessage(activity.getString(R.string.ALERT_WIFI_AIRPLANE_MODE_DISABLED_MESSAGE), R.id.negativeButton);
        waitFor(() -> FragmentNavigator.getTopFragment(activity) instanceof TherapyDeviceFragment);
    }
}
