/*
 * Signs in a seeded account, starts the app at the splash screen and drives the HomePannelActivity
 * it reaches. Helpers read the side-menu adapter, tap rows, step the sliding pane until it
 * settles, read feed badges and wait for the activity's alertDialog. Before startHome, tests vary
 * the account's primary device, messages and consents. They then check the menu rows, navigation,
 * started intents, the prompt text and the connection type saved on the user. Session expiry comes
 * either from the server or from a local FORCE_LOGOUT broadcast, and both cases show the
 * session-expired message.
 */
package com.philips.sleepmapper.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;
import com.philips.dreammapper.controls.FeedBadge;
import com.philips.dreammapper.fragment.CustomDialogFragment;
import com.philips.dreammapper.fragment.SettingsFragment;
import com.philips.dreammapper.fragment.SleepFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.wifi.WiFiIntroductionFragment;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.pushnotification.PushTokenManager;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.ShopLinks;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import standin.Account;
import standin.Device;
import unnamed.FragmentNavigator;
import unnamed.MenuAdapter;
import unnamed.UserRepository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home shell the start opens for a signed-in user: its side menu, the session broadcasts and
 * the data-connection prompt.
 */
public class HomePannelActivityTest extends AppTestCase {

    private Account account;
    /**
     * Set by startHome; every helper that reads home needs that call first.
     */
    private HomePannelActivity home;

    @Before
    public void seedAccount() {
        // Both consents start accepted; one test turns EULA off to reach the terms dialog.
        account = server.addAccount("pat@home.test", "secret");
        account.consents.put("Privacy", true);
        account.consents.put("EULA", true);
    }

    /** Signs in, stores the country and starts the app, which goes on to Home. */
    private void startHome(String country) {
        // The country goes on the account and into preferences, and the sign-in happens before
        // launch, so the splash screen goes straight on to home.
        account.country = country;
        signIn("pat@home.test", "secret");
        PreferencesStore prefs = new PreferencesStore(context);
        prefs.setCountry(country);
        prefs.commitChanges();
        home = (HomePannelActivity) launch(SplashScreenActivity.class);
    }

    private MenuAdapter menu() {
        return (MenuAdapter) ((ListView) home.findViewById(R.id.leftSlidingdrawer)).getAdapter();
    }

    private void tap(int position) {
        ((ListView) home.findViewById(R.id.leftSlidingdrawer)).performItemClick(null, position, position);
    }

    /** Runs the drawer's slide, which drawing would run, until it is open or closed. */
    private void waitForDrawer(boolean open) {
        SlidingPaneLayout pane = home.findViewById(R.id.spSlidingPage);
        // The pane does not slide on its own here, so each poll calls computeScroll to advance the
        // slide before comparing isOpen.
        waitFor(() -> {
            pane.computeScroll();
            return pane.isOpen() == open;
        });
    }

    /** The count on the feed badge beside the view, or null when it is hidden. */
    private static String badge(View anchor) {
        // The badge is taken to be the last child of the anchor's parent; any other view there, or
        // a badge that is not visible, gives null.
        ViewGroup wrapper = (ViewGroup) anchor.getParent();
        View badge = wrapper.getChildAt(wrapper.getChildCount() - 1);
        return badge instanceof FeedBadge && badge.getVisibility() == View.VISIBLE ? ((FeedBadge) badge).getText().toString() : null;
    }

    /** The data-connection prompt's text, once it shows. */
    private String prompt() {
        // Polls until the dialog exists and is showing, then reads its message view.
        waitFor(() -> home.alertDialog != null && home.alertDialog.isShowing());
        return ((TextView) home.alertDialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    private static ConnectionType connectionType() {
        // Read from the stored user's device config, where the prompt's answer is kept.
        return new UserRepository().getUser().mDeviceConfigState.getConnectionType();
    }

    @Test
    public void menuShowsTheFeedCountAndOpensTheTappedScreenOrTheShop() {
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        account.primary.hasModem = true;
        // Two messages should show a feed count of 2.
        account.messages.add(new Account.Message("m1", "MASKSCREEN", "Mask fit", "Check your mask"));
        account.messages.add(new Account.Message("m2", "MASKSCREEN", "Clean", "Clean your mask"));
        startHome("GB");

        // A modem device in GB gets the 9-row menu with the store, and the count of 2 appears on
        // the drawer button and on row 1.
        waitFor(() -> "2".equals(badge(home.findViewById(R.id.slidingDrawer))) && menu().getCount() == 9);
        assertArrayEquals(home.getResources().getStringArray(R.array.hamburger_menu_array_with_store), titles());
        assertEquals("2", badge(menu().getView(1, null, null).findViewById(R.id.tvMenuTitle)));
        // Reaching home also starts the ConnectionScheduler service.
        assertEquals(ConnectionScheduler.class.getName(),
                shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());
        // A device with a modem needs no prompt.
        waitFor(() -> connectionType() == ConnectionType.MODEM);
        assertNull(home.alertDialog);

        // The drawer button opens the pane; tapping row 6 closes it and puts settings on top with
        // the title Settings.
        home.findViewById(R.id.slidingDrawer).performClick();
        waitForDrawer(true);
        tap(6);
        waitForDrawer(false);
        assertTrue(FragmentNavigator.getTopFragment(home) instanceof SettingsFragment);
        assertEquals("Settings", ((TextView) home.findViewById(R.id.layoutTitle)).getText().toString());

        // In the 9-row menu, row 8 opens a VIEW intent on the shop URL for GB.
        tap(8);
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(ShopLinks.getShopUrlForCountry("GB"), shop.getDataString());
    }

    @Test
    public void withoutASerialTheDeviceScreensAreDisabledAndThereIsNoShopOutsideItsCountries() {
        startHome("US");
        // A US account with no device gets the 8-row menu without the store.
        waitFor(() -> "US".equals(AppUtils.cachedValue) && menu().getCount() == 8);
        assertArrayEquals(home.getResources().getStringArray(R.array.hamburger_menu_array), titles());
        for (int i = 0; i < 8; i++) {
            // Rows 2 to 5 are disabled and the rest enabled; for example, i = 1 expects false and
            // i = 3 expects true.
            assertEquals("item " + i, i >= 2 && i <= 5, menu().isDisabled(i));
        }

        long down = SystemClock.uptimeMillis();
        // A swipe from x 5 to x 250 at y 300, with events 10 ms apart, opens the drawer without
        // the button.
        home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 300, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 120, 300, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 250, 300, 0));
        waitForDrawer(true);
        // Row 2 counts as disabled, yet tapping it still closes the drawer and shows
        // SleepFragment.
        tap(2);
        waitForDrawer(false);
        assertTrue(FragmentNavigator.getTopFragment(home) instanceof SleepFragment);
    }

    @Test
    public void aSessionEndedOnTheServerShowsTheDialogWhoseButtonLogsOut() {
        startHome("US");
        // Both changes are made while holding the server's monitor, so they apply together for any
        // code that synchronizes on it.
        synchronized (server) {
            account.password = "changed";
            server.expireSessions("pat@home.test");
        }
        // Row 1 is tapped after the sessions expired, and the session-expired message is expected
        // to follow.
        tap(1);
        assertEquals(context.getString(R.string.ALERT_SESSION_EXPIRED_MESSAGE), prompt());

        // The positive button starts LoginActivity and leaves no stored user.
        home.alertDialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(new UserRepository().getUser());
    }

    @Test
    public void decliningTheNewTermsLogsOutAndUnsubscribesFromPushMessages() {
        // A declined EULA makes home show the terms as a CustomDialogFragment.
        account.consents.put("EULA", false);
        startHome("US");
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof CustomDialogFragment);
        FragmentNavigator.getTopFragment(home).getView().findViewById(R.id.negativeButton).performClick();

        waitFor(() -> home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The unsubscribe can reach the server after the activity finishes, so it gets its own
        // wait.
        waitFor(() -> !account.pushRegistrations.isEmpty());
        Account.PushRegistration unsubscribe = account.pushRegistrations.get(0);
        assertEquals("firebase:DreamMapperFirebase", unsubscribe.applicationName);
        assertEquals(false, unsubscribe.subscribe);
        // String.valueOf turns a null token into the text null, so the comparison still holds.
        assertEquals(String.valueOf(PushTokenManager.getToken()), unsubscribe.registrationCode);
    }

    @Test
    public void theDataConnectionPromptKeepsTheAnswerOnThePrimaryDevice() {
        // A primary device with neither hasModem nor builtWithWifi set gets the Bluetooth prompt.
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        startHome("US");
        assertEquals(context.getString(R.string.ALERT_USE_BLUETOOTH_MESSAGE), prompt());

        // Declining saves SD as the connection type.
        home.alertDialog.findViewById(R.id.negativeButton).performClick();
        waitFor(() -> connectionType() == ConnectionType.SD);
        // The answered prompt does not hold back a later session-expired dialog.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FORCE_LOGOUT"));
        assertEquals(context.getString(R.string.ALERT_SESSION_EXPIRED_MESSAGE), prompt());
    }

    @Test
    public void aDeviceBuiltWithWifiIsOfferedTheWifiSetUp() {
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        account.primary.builtWithWifi = true;
        startHome("US");
        assertEquals(context.getString(R.string.ALERT_USE_WIFI_MESSAGE), prompt());

        // Accepting the Wi-Fi prompt opens the Wi-Fi introduction.
        home.alertDialog.findViewById(R.id.positiveButton).performClick();
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof WiFiIntroductionFragment);
    }

    private String[] titles() {
        String[] titles = new String[menu().getCount()];
        // Each slot is filled with the adapter title at that position.
        Arrays.setAll(titles, menu()::getTitle);
        return titles;
    }
}
