/*
 * Checks that the web screens reached from Home's side menu and from Settings load their page,
 * signed, under the server's web base, and react to the app-scheme callbacks their pages send.
 * Setup stores a country, gives the server account a primary device, signs in and launches through
 * the splash screen. Tests reach each screen through helpers shared with DMWebViewFragmentTest:
 * openMenu picks a menu index, tapSetting picks a Settings row by label, and webView and top find
 * the page shown. pageCalls fires a callback URL. Account fields are edited while holding the
 * server's monitor, so the edit cannot interleave with server code that locks it too.
 */
package com.philips.dreammapper.fragment;

import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;

import standin.Account;
import standin.Device;
import unnamed.PreferenceManager;

import static com.philips.dreammapper.controls.DMWebViewFragmentTest.assertSignedLoad;
import static com.philips.dreammapper.controls.DMWebViewFragmentTest.openMenu;
import static com.philips.dreammapper.controls.DMWebViewFragmentTest.pageCalls;
import static com.philips.dreammapper.controls.DMWebViewFragmentTest.tapSetting;
import static com.philips.dreammapper.controls.DMWebViewFragmentTest.top;
import static com.philips.dreammapper.controls.DMWebViewFragmentTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screens of Home's menu and of Settings: each loads its page of the web base, signed,
 * and handles its page's callbacks. (Goals: DMWebViewFragmentTest.)
 */
public class WebScreensTest extends AppTestCase {

    private Account account;
    private HomePannelActivity home;
    private String web;

    @Before
    public void openHome() {
        // The country is committed before launch so the app finds it set when it starts.
        PreferencesStore store = new PreferencesStore(context);
        store.setCountry("US");
        store.commitChanges();
        account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        signIn("pat@home.test", "secret");
        // The launch starts at the splash screen and must end on Home, or this cast throws.
        home = (HomePannelActivity) launch(SplashScreenActivity.class);
        // The web base is read from the server, and every expected URL below is this base plus a
        // path.
        web = server.webBase();
    }

    @Test
    public void learnLoadsTheTopicPicked() {
        // Menu index 2 is Learn, whose first page is the apnea topic before any tab is picked.
        Fragment learn = openMenu(home, 2);
        assertSignedLoad(webView(learn), web + "Learn/ApneaMobile");
        pick(learn, R.id.equipment_menu_item);
        assertSignedLoad(webView(learn), web + "Learn/EquipmentMobile");
        pick(learn, R.id.troubleshoot_menu_item);
        assertSignedLoad(webView(learn), web + "Learn/TroubleshootingMobile");
    }

    @Test
    public void coachingLoadsItsPage() {
        assertSignedLoad(webView(openMenu(home, 4)), web + "Coaching/Mobile");
    }

    @Test
    public void remindersLoadsItsPage() {
        assertSignedLoad(webView(openMenu(home, 5)), web + "Reminders/Mobile");
    }

    @Test
    public void helpLoadsTheTabPickedUnderTheMaskBanner() {
        Fragment help = openMenu(home, 7);
        assertSignedLoad(webView(help), web + "Help/Faq/Mobile");
        // The Help screen carries the mask-required title above its tabs.
        assertEquals(context.getString(R.string.TITLE_MASK_REQUIRED), ((TextView) help.getView().findViewById(R.id.title_message_view)).getText().toString());
        pick(help, R.id.support_menu_item);
        assertSignedLoad(webView(help), web + "Help/SupportMobile");
        pick(help, R.id.about_menu_item);
        // The About URL ends in a version query whose value is not fixed here, so only its prefix
        // is checked, and the signed-load check then reuses the exact URL loaded.
        String about = shadowOf(webView(help)).getLastLoadedUrl();
        assertTrue(about.startsWith(web + "Help/AboutMobile?Version="));
        assertSignedLoad(webView(help), about);
    }

    @Test
    public void changePasswordGoesBackToSettingsOnSuccess() {
        Fragment settings = openMenu(home, 6);
        tapSetting(settings, R.string.SCREEN_SETTINGS_CHANGE_PASSWORD);
        WebView page = webView(top(home));
        // The account's username is sent in the query, so the page opens for the signed-in
        // account.
        assertSignedLoad(page, web + "Settings/ChangePasswordMobile?Username=pat@home.test");

        // The success callback pops the page, leaving the same Settings fragment on top.
        pageCalls(page, "philips-mobile-app-sleep://changepassword_success");
        assertEquals(settings, top(home));
    }

    @Test
    public void changePhoneReloadsTheContactPreferencesOnSuccess() {
        tapSetting(openMenu(home, 6), R.string.SCREEN_SETTINGS_CHANGE_PHONE);
        WebView page = webView(top(home));
        assertSignedLoad(page, web + "Settings/EditPhoneMobile?Username=pat@home.test");

        // The number changes on the server before the callback, so the check below passes only if
        // the app fetches the contact preferences again after it.
        synchronized (server) {
            account.contactMobileNumber = "5550199";
        }
        pageCalls(page, "philips-mobile-app-sleep://editphone_success");
        // The reload is asynchronous, hence the wait rather than a direct assert.
        waitFor(() -> "5550199".equals(PreferenceManager.getContactPreferences().getContactPreferenceMobileNumber()));
    }

    @Test
    public void contactPreferencesReloadTheConsentsWhenChanged() {
        Fragment settings = openMenu(home, 6);
        tapSetting(settings, R.string.SCREEN_SETTINGS_PREFERENCES);
        WebView page = webView(top(home));
        assertSignedLoad(page, web + "Settings/ContactPreferencesMobile");

        synchronized (server) {
            // The analytics consent is turned on at the server, so after the callback the
            // refreshed consents must switch app tagging on in the local preferences.
            account.consents.put("CookiesAnalytics", true);
        }
        pageCalls(page, "philips-mobile-app-sleep://preferences-changed");
        waitFor(() -> new PreferencesStore(context).isAppTaggingStatus());
        // After reloading, the page closes itself and Settings is on top again.
        waitFor(() -> top(home) == settings);
    }

    /**
     * Checking the tab's radio button fires its listener, which is how the screen switches pages;
     * the view must be a RadioButton or the cast throws.
     */
    private static void pick(Fragment screen, int item) {
        ((RadioButton) screen.getView().findViewById(item)).setChecked(true);
    }
}
