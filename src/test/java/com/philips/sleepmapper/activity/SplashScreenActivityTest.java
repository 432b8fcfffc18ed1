/*
 * Drives SplashScreenActivity from the base class's fresh state, where no user is stored. One test
 * follows the launch chain before and after a country is stored. Another leaves the splash early
 * and checks that nothing starts afterwards. The third removes the network, presses retry once the
 * network is back, and expects the login screen.
 */
package com.philips.sleepmapper.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.debug.PreferencesStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher routes by the stored state: country choice, then sign-in; a signed-in user goes
 * Home (HomePannelActivityTest starts there through it). Offline it offers a retry.
 */
public class SplashScreenActivityTest extends AppTestCase {

    private void storeCountry() {
        PreferencesStore prefs = new PreferencesStore(context);
        prefs.setCountry("US");
        prefs.commitChanges();
    }

    @Test
    public void asksForACountryFirstAndThenForASignIn() {
        assertTrue(launch(SplashScreenActivity.class) instanceof SelectCountryActivity);

        storeCountry();
        assertTrue(launch(SplashScreenActivity.class) instanceof LoginActivity);
    }

    @Test
    public void aSplashLeftBeforeItsDelayStartsNothing() {
        // Built directly rather than through launch(), so it is not in the started list, and the
        // test drives its teardown itself.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idle(700);
        splash.pause().stop().destroy();
        // The splash is watched for 700 ms while it runs and 3000 ms after it is gone, and must
        // have started nothing in that time.
        idle(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void offlineItOffersARetryThatRunsTheStartAgain() {
        storeCountry();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the splash shows the retry dialog that the wait below looks for.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity splash = controller.get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // leaving the app for a moment and coming back shows the retry again
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.ALERT_CHECK_INTERNET_MESSAGE),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("OK", ((Button) dialog.findViewById(R.id.negativeButton)).getText().toString());

        // The network comes back before retry is pressed, so the second start gets past the
        // network check.
        shadowOf(manager).setActiveNetworkInfo(network);
        ((Button) dialog.findViewById(R.id.positiveButton)).performClick();
        // peek leaves the intent queued for the get on the next line.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // A country is stored and no user is, so the start ends at the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
