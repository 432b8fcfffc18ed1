/*
 * Opens the server selection screen with Germany stored, checks the server list and the
 * preselected Custom entry, then switches to the United States and submits typed custom URLs.
 * After submitting it checks the stored preferences and that the app restarts at the splash
 * screen.
 */
package com.philips.dreammapper.fragment.debug;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.sleepmapper.activity.SelectServerActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server choice of non-production builds (the screen that country choice opens there); the app
 * runs against the "Custom" server.
 */
public class SelectServerFragmentTest extends AppTestCase {

    @Test
    public void storesTheTypedCustomUrlsAndRestarts() {
        PreferencesStore store = new PreferencesStore(context);
        store.setCountry("DE");
        store.commitChanges();
        Activity screen = Robolectric.buildActivity(SelectServerActivity.class).setup().get();
        // Idling the main looper runs the posted work that fills the spinners before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner country = screen.findViewById(R.id.country);
        Spinner server = screen.findViewById(R.id.server);
        // No Gamma for Germany; the server in use is preselected.
        assertEquals(8, server.getCount());
        assertEquals("Custom", server.getSelectedItem());

        // The country is picked by its label's position in the adapter, not by a fixed index.
        country.setSelection(((ArrayAdapter<String>) country.getAdapter()).getPosition("United States"));
        shadowOf(Looper.getMainLooper()).idle();
        // The pick is saved straight away as the code "US", before anything is submitted.
        assertEquals("US", store.getCountry());
        // The United States list has one more server than Germany's: 9 against 8.
        assertEquals(9, server.getCount());
        assertEquals("Custom", server.getSelectedItem());

        ((EditText) screen.findViewById(R.id.edit_pcm_url)).setText("http://127.0.0.1:1234");
        ((EditText) screen.findViewById(R.id.edit_web_url)).setText("http://127.0.0.1:1234/web/");
        screen.findViewById(R.id.submit_button).performClick();
        // Submitting finishes the screen; the wait lets the save and restart complete.
        waitFor(screen::isFinishing);

        assertEquals("Custom", store.getWebUrl());
        assertEquals("http://127.0.0.1:1234/", store.getOtherPcmUrl());
        assertEquals("http://127.0.0.1:1234/web/", store.getOtherWebUrl());
        // The restart goes back through the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
