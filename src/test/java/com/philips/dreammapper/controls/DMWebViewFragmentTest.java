/*
 * Tests the bridge that every web screen shares, and provides static helpers that the other screen
 * tests import. Each test starts from openHome: a stored country, an account with a primary
 * device, a sign-in, then Home launched from the splash activity. Tests open menu entry 3, take
 * its WebView and feed URLs to it through pageCalls. pageCalls calls the WebViewClient's
 * shouldOverrideUrlLoading directly and then idles the main looper, so posted work runs before any
 * assertion. assertSignedLoad rebuilds the expected Authorization header from the current user's
 * session key and compares it with the headers the shadow WebView recorded.
 */
package com.philips.dreammapper.controls;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.coaching.ModalWebViewFragment;
import com.philips.dreammapper.fragment.goals.GoalsWebViewFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.LoginActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.Locale;
import java.util.Map;

import standin.Device;
import standin.StandInServer;
import unnamed.FragmentNavigator;
import unnamed.SettingItem;
import unnamed.UserRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web bridge every web screen shares, on a screen opened from Home's menu: the signed load and
 * the page's callbacks, one of which logs out. Its static helpers serve the other web screens'
 * tests.
 */
public class DMWebViewFragmentTest extends AppTestCase {

    /**
     * Set by openHome; the cast throws ClassCastException if launch returns any activity other
     * than Home.
     */
    private HomePannelActivity home;

    @Before
    public void openHome() {
        // The country is committed before launch, so it is already stored when the app starts.
        PreferencesStore store = new PreferencesStore(context);
        store.setCountry("US");
        store.commitChanges();
        // addAccount returns the server's record, and the test sets its primary device in place.
        server.addAccount("pat@home.test", "secret").primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        signIn("pat@home.test", "secret");
        home = (HomePannelActivity) launch(SplashScreenActivity.class);
    }

    @Test
    public void signsTheLoadAndOpensModalsThatGoBackWhenDone() {
        // Position 3 opens the goals web screen, as the final check after done shows.
        WebView web = webView(openMenu(home, 3));
        assertSignedLoad(web, server.webBase() + "Goals/Mobile");

        // A modal link carries its target URL after the '?'. The bridge pushes a
        // ModalWebViewFragment that loads that URL with signed headers, and a done link pops back
        // to the screen below.
        pageCalls(web, "philips-mobile-app-sleep://modal?" + server.webBase() + "Goals/Detail?id=4");
        assertTrue(top(home) instanceof ModalWebViewFragment);
        assertSignedLoad(webView(top(home)), server.webBase() + "Goals/Detail?id=4");
        pageCalls(webView(top(home)), "philips-mobile-app-sleep://done");
        assertTrue(top(home) instanceof GoalsWebViewFragment);
    }

    @Test
    public void handsLinksToOtherAppsAndReloadsThePageSigned() {
        WebView web = webView(openMenu(home, 3));
        String pdf = server.webBase() + "content/dm-pn-en.pdf";
        // Each link must be reported as handled and must start an ACTION_VIEW intent. External and
        // open links drop the app-scheme prefix; tel and mailto links pass through unchanged.
        assertViewed(web, "philips-mobile-app-sleep://external?https://www.example.org/a", "https://www.example.org/a");
        assertViewed(web, "philips-mobile-app-sleep://open?" + pdf, pdf);
        assertViewed(web, "tel:+15551234", "tel:+15551234");
        assertViewed(web, "mailto:care@example.org", "mailto:care@example.org");

        // The reload command is written in upper case. Afterwards the last load must again be the
        // screen URL with signed headers.
        pageCalls(web, "philips-mobile-app-sleep://RELOAD");
        assertSignedLoad(web, server.webBase() + "Goals/Mobile");
    }

    /**
     * Action and data are joined into one string, so a failure shows both. getNextStartedActivity
     * removes the intent from the queue, so successive calls check successive links in order.
     */
    private void assertViewed(WebView web, String link, String viewed) {
        assertTrue(pageCalls(web, link));
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + viewed, view.getAction() + " " + view.getDataString());
    }

    @Test
    public void anExpiredSessionLogsOut() {
        // Automatic Bluetooth is set to 1 first, so the test can see the logout reset it to -1.
        PreferencesStore store = new PreferencesStore(context);
        store.setAutomaticBluetooth(1);
        store.commitChanges();
        pageCalls(webView(openMenu(home, 3)), "philips-mobile-app-sleep://session_expired");
        // The session_expired link brings up a dialog, and its positive button starts the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        assertTrue(next() instanceof LoginActivity);
        assertTrue(home.isFinishing());
        assertNull(new UserRepository().getUser());
        assertEquals(-1, new PreferencesStore(context).getAutomaticBluetooth());
    }

    /** Taps the menu entry at this position and returns the screen it opened. */
    public static Fragment openMenu(HomePannelActivity home, int position) {
        // The shadow click fires the list's item-click listener at that position. The looper is
        // then idled so the fragment transaction commits.
        shadowOf((ListView) home.findViewById(R.id.leftSlidingdrawer)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return top(home);
    }

    /** Taps the Settings row with this label. */
    public static void tapSetting(Fragment settings, int label) {
        ListView rows = settings.getView().findViewById(R.id.settings_list);
        // The loop does not stop at a match, so every row with this label is clicked. If no label
        // matches, nothing is clicked and no error is raised.
        for (int i = 0; i < rows.getCount(); i++) {
            if (settings.getString(label).equals(String.valueOf(((SettingItem) rows.getItemAtPosition(i)).label))) {
                shadowOf(rows).performItemClick(i);
            }
        }
    }

    /** The screen on top. */
    public static Fragment top(FragmentActivity activity) {
        // Idling first applies any pending fragment transactions before the navigator reports the
        // top fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentNavigator.getTopFragment(activity);
    }

    /** The fragment's WebView, found in its views. */
    public static WebView webView(Fragment fragment) {
        return find(fragment.getView());
    }

    /**
     * Depth-first search in child order. A WebView returns itself, any other non-group view
     * (including null) returns null, and a group returns the first WebView found among its
     * children.
     */
    private static WebView find(View view) {
        if (view instanceof WebView || !(view instanceof ViewGroup)) {
            return view instanceof WebView ? (WebView) view : null;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page navigates to this URL, as a link or a script of the page would. */
    public static boolean pageCalls(WebView web, String url) {
        // The override hook is called instead of loading a page, so the URL never goes out; the
        // return value tells whether the bridge consumed it.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * The WebView was last told to load this URL with the signed user's headers: the session key
     * id and the signature of the path, query and time stamp, the time stamp and the language.
     */
    public static void assertSignedLoad(WebView web, String url) {
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        RespironicsUser user = new UserRepository().getCurrentUser();
        URI uri = URI.create(url);
        // For a URL ending in Goals/Detail?id=4, the signed text is the raw path, then "?id=4",
        // then the TimeStamp header with no separator. A URL without a query adds nothing between
        // path and stamp.
        String signed = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + headers.get("TimeStamp");
        // The expected header is the session key id, a colon, and the server's signature of that
        // text made with the session key.
        assertEquals(user.sessionKeyId + ":" + StandInServer.sign(user.sessionKey, signed), headers.get("Authorization"));
        // The stamp must be four-digit year, month, day, T, hours, minutes, seconds and a trailing
        // Z, with no fraction of a second.
        assertTrue(headers.get("TimeStamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        // Language must equal the JVM default locale written as a BCP 47 tag.
        assertEquals(Locale.getDefault().toLanguageTag(), headers.get("Language"));
    }

    /** Starts the activity the app started last, as the system would. */
    public static Activity next() {
        // A one-element array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local variable.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The intent's component class is loaded and narrowed with asSubclass, which throws
        // ClassCastException if the class is not an Activity.
        Class<? extends Activity> activity = ReflectionHelpers.loadClass(Activity.class.getClassLoader(),
                intent[0].getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric does not start activities by itself, so setup creates the activity with that
        // intent and drives it through to resumed.
        return Robolectric.buildActivity(activity, intent[0]).setup().get();
    }
}
