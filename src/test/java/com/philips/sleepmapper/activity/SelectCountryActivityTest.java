/*
 * Starts the app with no country stored and checks that the splash screen opens
 * SelectCountryActivity. Its save button stays grey and stores nothing until a country is chosen;
 * saving then leads to login, or to home for a signed-in user. Another test opens the screen in
 * settings mode with the next server call failing with 410 and expects the obsolete-app message.
 * choose finds rows by the country's display name.
 */
package com.philips.sleepmapper.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.debug.PreferencesStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run country choice that the start opens while no country is stored, and the failing
 * server list of its settings mode.
 */
public class SelectCountryActivityTest extends AppTestCase {

    @Test
    public void storesTheChosenCountryAndGoesOnToLogin() {
        Activity screen = launch(SplashScreenActivity.class);
        assertTrue(screen instanceof SelectCountryActivity);
        TextView save = screen.findViewById(R.id.title_button);
        // Light gray marks the save button as having nothing to save, and a click at this point
        // stores no country.
        assertEquals(ContextCompat.getColor(context, R.color.light_gray), save.getCurrentTextColor());
        save.performClick();
        assertNull(new PreferencesStore(context).getCountry());

        // Choosing Canada turns the button white, and saving stores the code CA rather than the
        // name.
        choose(screen, "Canada");
        assertEquals(ContextCompat.getColor(context, R.color.white), save.getCurrentTextColor());
        save.performClick();

        assertEquals("CA", new PreferencesStore(context).getCountry());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After the save, the screen finishes as well as starting login.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void goesHomeForASignedInUser() {
        server.addAccount("pat@home.test", "secret");
        signIn("pat@home.test", "secret");
        Activity screen = launch(SplashScreenActivity.class);
        choose(screen, "Germany");
        screen.findViewById(R.id.title_button).performClick();

        // For a signed-in user, Germany is stored as DE and home starts instead of login.
        assertEquals("DE", new PreferencesStore(context).getCountry());
        assertEquals(HomePannelActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tellsOfAnObsoleteAppWhenTheServerListFails() {
        server.addAccount("pat@home.test", "secret");
        signIn("pat@home.test", "secret");
        // Only the next server call fails with 410: the country list that settings mode fetches.
        server.failNext(410);
        // The extra puts the screen in settings mode; it is built directly rather than reached
        // through the splash screen.
        Intent fromSettings = new Intent(context, SelectCountryActivity.class).putExtra("NAVIGATION_FROM_SETTINGS_SCREEN", true);
        Robolectric.buildActivity(SelectCountryActivity.class, fromSettings).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(context.getString(R.string.ALERT_APP_OBSOLETE_MESSAGE), message.getText().toString());
    }

    /** Taps the row that shows the name. */
    static void choose(Activity screen, String name) {
        // Rows are Country items compared by getName; only the first match is clicked, and a
        // missing name fails with that name in the message.
        ListView list = screen.findViewById(R.id.country_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Country) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
