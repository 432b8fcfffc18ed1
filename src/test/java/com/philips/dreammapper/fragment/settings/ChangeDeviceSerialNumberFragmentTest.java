/*
 * Tests the therapy device screen reached from Settings and its serial number editor. Saving a
 * catalogue serial updates the server account and the shown model; each refused serial shows its
 * own dialog; a linked clinician locks the primary serial, while the secondary one can still be
 * scanned. Setup puts country GB both on the server account and in the preferences. openDevice
 * signs in, records clinician availability, launches and walks Home's menu to the editor. save and
 * tap find dialogs and views by their text.
 */
package com.philips.dreammapper.fragment.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.barcodescanner.BarcodeScanner;
import com.philips.dreammapper.fragment.SettingsFragment;
import com.philips.dreammapper.fragment.coaching.ModalWebViewFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Account;
import standin.Device;
import unnamed.DatabaseManager;
import unnamed.FragmentNavigator;
import unnamed.SettingItem;
import unnamed.UserRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The therapy device screen and the serial number editor, opened from Settings.
 */
public class ChangeDeviceSerialNumberFragmentTest extends AppTestCase {

    private Account account;
    private HomePannelActivity home;

    @Before
    public void addAccount() {
        account = server.addAccount("pat@home.test", "secret");
        account.country = "GB";
        PreferencesStore preferences = new PreferencesStore(context);
        preferences.setCountry("GB");
        preferences.commitChanges();
    }

    @Test
    public void savesASerialAndShowsItsModel() {
        // The serial must be in the server's catalogue for its model name to be shown.
        server.addToCatalogue(new Device("SystemOne", "DreamStation Auto", "DSX500", "J7654321"));
        openDevice(R.id.serialnum_primary_layout);
        RespironicsUser paired = new UserRepository().getUser();
        // A Bluetooth pairing is stored before the save so the test can show that saving a new
        // serial clears it.
        paired.mDeviceConfigState.btDeviceName = "PR BT 4567";
        paired.mDeviceConfigState.btAddress = "00:11:22:33:44:55";
        new UserRepository().saveUser(paired);

        ((TextView) home.findViewById(R.id.edit_serial_number)).setText("j7654321");
        home.findViewById(R.id.title_button).performClick();

        // A successful save returns to the therapy device screen.
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof TherapyDeviceFragment);
        assertEquals("J7654321", account.primary.serialNumber);
        assertEquals("J7654321", text(R.id.serial_number_primary_device_text_value));
        assertEquals("DreamStation Auto", text(R.id.model_name_primary_device_value));
        // The save also leaves AppUtils.pendingRetry set.
        assertTrue(AppUtils.pendingRetry);
        // the old pairing stays cleared in the store, as a new process reads it
        ReflectionHelpers.setStaticField(DatabaseManager.class, "sharedContainer", null);
        assertEquals("", new UserRepository().getUser().mDeviceConfigState.btAddress);
    }

    @Test
    public void showsTheDialogOfEachRefusedSerial() {
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        openDevice(R.id.serialnum_seconday_layout);

        // The secondary is refused for matching the primary even in a different case.
        save("j1234567", R.string.ALERT_SAME_PRIMARY_SECONDARY_SERIAL_NUMBER_MESSAGE);
        save("X99", R.string.ALERT_INVALID_CPAP_SERIAL_NUMBER_MESSAGE);
        // A valid-looking serial that is not in the catalogue is reported as unknown.
        save("K5555555", R.string.ALERT_UNKNOWN_CPAP_MESSAGE);
        // Answering yes on the unknown-device dialog opens a modal web page.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.ALERT_YES_BUTTON));
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof ModalWebViewFragment);
        // None of the refused serials reached the server as the secondary device.
        assertNull(account.secondary);
    }

    @Test
    public void keepsALinkedClinicianSerialAndScansTheSecondary() {
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        // One linked clinician makes openDevice record a clinician as available for the user.
        account.linkedClinicians = 1;
        openDevice(R.id.serialnum_primary_layout);
        assertEquals(View.VISIBLE, home.findViewById(R.id.note_therapy_device).getVisibility());
        // With a clinician linked, the primary serial is shown read-only: the note appears and the
        // editor is hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.edit_serial_number).getVisibility());
        assertEquals("J1234567", text(R.id.device_serial_number_value));
        home.onBackPressed();

        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof TherapyDeviceFragment);
        home.findViewById(R.id.serialnum_seconday_layout).performClick();
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof ChangeDeviceSerialNumberFragment);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.note_therapy_device).getVisibility());
        // The camera permission is granted first so the scan button opens the scanner instead of
        // asking for permission.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.scan_serial_number).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BarcodeScanner.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's answer is sent back under the "result" extra, and the editor fills in that
        // serial.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "K7777777"));
        assertEquals("K7777777", text(R.id.edit_serial_number));
        // A scanned serial enables saving just as typing does.
        assertTrue(home.findViewById(R.id.title_button).isEnabled());
    }

    /**
     * Starts the app signed in, opens Settings, its therapy device row, and there the given serial
     * row.
     */
    private void openDevice(int serialRow) {
        // signIn returns the stored user, which is changed and saved again before launch.
        RespironicsUser user = signIn("pat@home.test", "secret");
        // as the sleep screen's clinician lookup leaves it
        user.isHcpAvailable = account.linkedClinicians > 0;
        new UserRepository().saveUser(user);
        home = (HomePannelActivity) launch(SplashScreenActivity.class);
        openTherapyDevice(home);
        // The wait below covers the editor opening after the row is tapped.
        home.findViewById(serialRow).performClick();
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof ChangeDeviceSerialNumberFragment);
    }

    /** From Home's menu: Settings, then its therapy device row. */
    public static void openTherapyDevice(HomePannelActivity home) {
        ((ListView) home.findViewById(R.id.leftSlidingdrawer)).performItemClick(null, 6, 6);
        // The menu click lands asynchronously, so the test waits for Settings to be on top before
        // reading its list.
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof SettingsFragment);
        ListView settings = home.findViewById(R.id.settings_list);
        // The row is found by its label, not its position, and any row with that label is clicked.
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if (((SettingItem) settings.getAdapter().getItem(i)).label.equals(home.getString(R.string.SCREEN_SETTINGS_THERAPY_DEVICE))) {
                settings.performItemClick(null, i, i);
            }
        }
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof TherapyDeviceFragment);
    }

    /** Saves the serial and waits for the dialog with the message. */
    private void save(String serial, int message) {
        ((TextView) home.findViewById(R.id.edit_serial_number)).setText(serial);
        home.findViewById(R.id.title_button).performClick();
        String expected = home.getString(message);
        // tap serves as the check as well: it is true only once the latest dialog is showing and a
        // view in it reads the expected message, and it clicks that view.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && tap(dialog.getWindow().getDecorView(), expected);
        });
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Taps the view under root that reads label; false when there is none. */
    private static boolean tap(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
            root.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
