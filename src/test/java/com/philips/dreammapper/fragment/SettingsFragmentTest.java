/*
 * Tests the settings list reached from Home's menu, with an account seeded on the server before
 * each test. The account record is kept so tests can change it before openSettings. openSettings
 * signs in, stores GB, launches from the splash activity, waits for a patient request and clicks
 * menu position 6. Rows are read back by rendering each adapter view and joining its texts. tap
 * finds a row by its label resource, and top reports the top fragment's class after the looper
 * drains.
 */
package com.philips.dreammapper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.settings.ChangePasswordWebViewFragment;
import com.philips.dreammapper.fragment.settings.TherapyDeviceFragment;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.LoginActivity;
import com.philips.sleepmapper.activity.SelectCountryActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.Account;
import standin.Device;
import standin.Mask;
import unnamed.Country;
import unnamed.FragmentNavigator;
import unnamed.SettingItem;
import unnamed.UserRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from Home's menu after the app's start, with the account on the
 * stand-in server.
 */
public class SettingsFragmentTest extends AppTestCase {

    /**
     * The server's own record, so tests read server-side changes from it directly.
     */
    private Account account;
    private HomePannelActivity home;
    /**
     * Assigned inside the wait condition in openSettings.
     */
    private ListView list;

    @Before
    public void seedAccount() {
        account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        // The listing test expects this date in a medium month-day-year form.
        account.registrationDate = LocalDate.of(2020, 3, 4);
        account.therapyDays.add(new Account.TherapyDay(LocalDate.now(), "7:30", "1.2", "95"));
        account.mask = new Mask("nasal", "generic");
        account.contactMobileNumber = "5550100";
        account.country = "GB";
        // Both consents are set true; the sleep tests show that a missing one brings up a consent
        // dialog instead.
        account.consents.put("Privacy", true);
        account.consents.put("EULA", true);
    }

    private void openSettings() {
        signIn("pat@home.test", "secret");
        PreferencesStore preferences = new PreferencesStore(context);
        preferences.setCountry("GB");
        preferences.commitChanges();
        home = (HomePannelActivity) launch(SplashScreenActivity.class);
        // Waits until the server has seen a patient request before using the menu.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("Integration/Patient")));
        ListView menu = home.findViewById(R.id.leftSlidingdrawer);
        // Calling performItemClick on the list itself, with a null view and 6 as both position and
        // id, fires the listener for the settings entry.
        menu.performItemClick(null, 6, 6);
        // list is set inside the condition, so it holds the settings list once that list exists
        // and has laid out rows.
        waitFor(() -> (list = home.findViewById(R.id.settings_list)) != null && list.getChildCount() > 0);
    }

    /** The texts of each row, label and value. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Each row is built fresh from the adapter rather than taken from the screen, so rows that
        // are off screen are read too. trim drops the space left after the last text.
        for (int i = 0; i < list.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        // ToggleButton extends TextView and is skipped so its on/off text stays out of the row. A
        // row labelled Country with value United Kingdom yields "Country United Kingdom ".
        if (view instanceof TextView && !(view instanceof ToggleButton)) {
            out.append(((TextView) view).getText()).append(' ');
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Clicks the first row whose label matches and stops; unlike the shared tapSetting, a missing
     * label fails the test.
     */
    private void tap(int label) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((SettingItem) list.getItemAtPosition(i)).label.equals(context.getString(label))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(context.getString(label) + " not listed");
    }

    private Class<?> top() {
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentNavigator.getTopFragment(home).getClass();
    }

    @Test
    public void listsTheSectionsWithTheUsersValues() {
        openSettings();

        // Section headers appear as one-word rows. The phone row shows the account number, and the
        // country code GB is shown by its name.
        assertEquals(List.of("Account", "Username pat@home.test", "Registration Date Mar 4, 2020",
                "Change Password", "Password Expiration", "Change Phone Number 5550100", "Country United Kingdom",
                "Preferences", "Equipment", "Mask " + context.getString(R.string.SCREEN_MASK_NASAL),
                "Therapy Device", "Automatic Bluetooth", "App", "Log Out"), rows());
    }

    @Test
    public void rowsOpenTheirScreens() {
        openSettings();

        // Back from each sub-screen must return to the list. Log Out must then finish Home, start
        // LoginActivity and clear the current user.
        tap(R.string.SCREEN_SETTINGS_CHANGE_PASSWORD);
        assertEquals(ChangePasswordWebViewFragment.class, top());
        home.onBackPressed();
        assertEquals(SettingsFragment.class, top());
        tap(R.string.SCREEN_SETTINGS_THERAPY_DEVICE);
        assertEquals(TherapyDeviceFragment.class, top());
        home.onBackPressed();
        tap(R.string.SCREEN_SETTINGS_LOGOUT);
        waitFor(home::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(new UserRepository().getCurrentUser());
    }

    @Test
    public void changesTheCountryOnTheServer() {
        // The picker's first row must be Germany, so the list is not shown in the order given
        // here.
        server.setCountries("GB", "DE", "US");
        openSettings();
        tap(R.string.SCREEN_SETTINGS_COUNTRY);
        // The row starts SelectCountryActivity by intent, and the test builds that activity from
        // the intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(SelectCountryActivity.class, intent).setup().get();
        ListView countries = screen.findViewById(R.id.country_list);
        waitFor(() -> countries.getCount() == 3);
        countries.performItemClick(null, 0, 0);
        assertEquals("Germany", ((Country) countries.getItemAtPosition(0)).getName());
        // The title button saves the choice; once the screen finishes, both the server record and
        // the cached value must be DE.
        screen.findViewById(R.id.title_button).performClick();
        waitFor(screen::isFinishing);

        assertEquals("DE", account.country);
        assertEquals("DE", AppUtils.cachedValue); // what the country row shows
    }

    @Test
    public void expiryToggleSetsTheServersDuration() {
        // A 90-day duration makes the toggle start checked. Unchecking it sends 0 and checking it
        // again restores 90.
        account.passwordExpirationDuration = 90;
        openSettings();
        // findViewById on the list returns the first toggle among its laid-out rows.
        ToggleButton toggle = list.findViewById(R.id.setting_row_toggle_button);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        waitFor(() -> account.passwordExpirationDuration == 0);
        toggle.performClick();
        waitFor(() -> account.passwordExpirationDuration == 90);
    }

    @Test
    public void expiryToggleGoesBackWhenTheServerFails() {
        openSettings();
        ToggleButton toggle = list.findViewById(R.id.setting_row_toggle_button);
        // The toggle starts off, with the default duration. The next call fails with status 500,
        // so the app must show a MessageDialog, turn the toggle back off and leave the duration at
        // 0.
        server.failNext(500);
        toggle.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);

        assertFalse(((ToggleButton) list.findViewById(R.id.setting_row_toggle_button)).isChecked());
        assertEquals(0, account.passwordExpirationDuration);
    }

    @Test
    public void expiryToggleNeedsADevice() {
        // Without a primary device the toggle must be disabled.
        account.primary = null;
        openSettings();

        assertFalse(list.findViewById(R.id.setting_row_toggle_button).isEnabled());
    }
}
