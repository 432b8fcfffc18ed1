/*
 * Drives the feed through the real Home activity. Each test puts messages on the account, signs
 * in, launches from the splash screen and taps menu position 1. It then reads the list rows, the
 * menu badge, the open dialogs and the top fragment. What a tap does depends on the message key
 * and type: some pages delete the message on the server, others leave it, and a prescription on a
 * Bluetooth device waits for push broadcasts. Every test adds its messages before openHome, and
 * the helpers observe the app only through its views, dialogs, the top fragment and the account's
 * lists.
 */
package com.philips.dreammapper.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.FeedBadge;
import com.philips.dreammapper.fragment.coaching.FeedsNavigationWebViewFragment;
import com.philips.dreammapper.fragment.coaching.ModalWebViewFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.settings.TherapyDeviceFragment;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import standin.Account;
import standin.Device;
import standin.StandInServer;
import unnamed.FragmentNavigator;
import unnamed.UserRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed (Home menu position 1) with the account's messages on the stand-in server: the list,
 * what a tap opens, the deletion on the server and the menu badge.
 */
public class FeedsFragmentTest extends AppTestCase {

    private Account account;
    private HomePannelActivity home;

    @Before
    public void seedAccount() {
        // A fresh account is made before each test. Messages the app deletes leave its messages
        // list and their ids are recorded in deletedMessageIds, which the tests check.
        account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        // The account's country matches the GB preference that openHome writes before launch.
        account.country = "GB";
        account.consents.put("Privacy", true);
        account.consents.put("EULA", true);
    }

    /**
     * Adds the message to the account and returns it, so a test can set further fields such as
     * messageType and messageScreen; the body is the title followed by " text".
     */
    private Account.Message message(String id, String key, String title) {
        Account.Message message = new Account.Message(id, key, title, title + " text");
        account.messages.add(message);
        return message;
    }

    /** Signs in and starts the app at the splash screen, which goes on to Home. */
    private void openHome() {
        signIn("pat@home.test", "secret");
        // The country is written to the app's preferences and committed before launch, so it is
        // already stored when the splash screen starts.
        PreferencesStore preferences = new PreferencesStore(context);
        preferences.setCountry("GB");
        preferences.commitChanges();
        // The cast expects launch to return the Home activity that the splash screen leads to.
        home = (HomePannelActivity) launch(SplashScreenActivity.class);
    }

    /** Taps the feed entry of Home's menu and waits until the list or the empty state shows. */
    private FeedsFragment openFeed() {
        ((ListView) home.findViewById(R.id.leftSlidingdrawer)).performItemClick(null, 1, 1);
        // Waits for either the list or the no-content text to be shown, so the same helper serves
        // a full feed and an empty one.
        waitFor(() -> top() instanceof FeedsFragment && top().getView() != null
                && (top().getView().findViewById(android.R.id.list).isShown()
                || top().getView().findViewById(R.id.no_feed_msg).isShown()));
        return (FeedsFragment) top();
    }

    /**
     * FragmentNavigator decides which fragment is on top; every wait on screens in this class goes
     * through it.
     */
    private Fragment top() {
        return FragmentNavigator.getTopFragment(home);
    }

    /**
     * Builds each row through the adapter's getView with no recycled view and reads its text1. The
     * titles therefore follow adapter order, including rows that are not on screen.
     */
    private static List<String> titles(FeedsFragment feed) {
        ListView list = feed.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    /**
     * Finds the row by its index in titles; a title that is not listed gives index -1.
     */
    private void tap(FeedsFragment feed, String title) {
        feed.getListView().performItemClick(null, titles(feed).indexOf(title), 0);
    }

    /** The count on the header's menu button, or null while the badge is hidden. */
    private String badge() {
        // The badge is a sibling of the menu button, so the search walks the button's parent and
        // returns the text of the first visible FeedBadge.
        ViewGroup wrapper = (ViewGroup) home.findViewById(R.id.slidingDrawer).getParent();
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            if (wrapper.getChildAt(i) instanceof FeedBadge && wrapper.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((FeedBadge) wrapper.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private boolean showsDialog(int message) {
        return dialogsShowing(message) > 0;
    }

    /** How many message dialogs with the text are showing. */
    private long dialogsShowing(int message) {
        // Counts dialogs that Robolectric recorded as shown, are still showing, and whose
        // dialog_message TextView holds exactly the given string resource; dialogs without that
        // view are skipped.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing()
                && dialog.findViewById(R.id.dialog_message) instanceof TextView
                && home.getString(message).equals(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString())).count();
    }

    /**
     * Returns the last URL loaded by the first WebView directly inside parent_layout, or null if
     * there is none. The page's view must already exist, which is why callers wait for getView
     * first.
     */
    private static String loadedUrl(Fragment page) {
        ViewGroup parent = page.getView().findViewById(R.id.parent_layout);
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof WebView) {
                return shadowOf((WebView) parent.getChildAt(i)).getLastLoadedUrl();
            }
        }
        return null;
    }

    @Test
    public void listsTheServersMessagesAndCountsThemOnTheBadge() {
        message("m1", "LWMASKSCREEN", "Mask fit");
        message("m2", "MASKSCREEN", "Clean your mask");
        // A key the feed does not know is left out of both the list and the badge, so three
        // messages give two rows and a count of "2".
        message("m3", "NOSUCHSCREEN", "Unknown");
        openHome();
        FeedsFragment feed = openFeed();

        // The rows keep the order in which the messages were added.
        assertEquals(List.of("Mask fit", "Clean your mask"), titles(feed));
        assertEquals("2", badge());
    }

    @Test
    public void aTroubleshootingMessageOpensItsPageAndLeavesTheServer() {
        message("m1", "LWMASKSCREEN", "Mask fit");
        message("m2", "MASKSCREEN", "Clean your mask");
        openHome();
        tap(openFeed(), "Mask fit");

        waitFor(() -> top() instanceof ModalWebViewFragment && top().getView() != null);
        // A LWMASKSCREEN tap opens the modal page at the web base plus
        // Learn/TroubleshootingMobile.
        assertEquals(server.webBase() + "Learn/TroubleshootingMobile", loadedUrl(top()));
        // The deletion drops the badge from 2 to 1. Only m1 is deleted, so m2 becomes the first
        // message left.
        waitFor(() -> "1".equals(badge()));
        assertEquals(List.of("m1"), account.deletedMessageIds);
        assertEquals("m2", account.messages.get(0).id);
    }

    @Test
    public void anExternalLinkGoesToTheBrowser() {
        Account.Message link = message("m1", "EXTERNAL_SURVEY", "Tell us");
        // Type "100" with a URL in messageScreen makes the tap hand that URL to the browser
        // instead of opening a page in the app.
        link.messageType = "100";
        link.messageScreen = "https://research.test/survey";
        openHome();
        tap(openFeed(), "Tell us");

        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://research.test/survey", browser.getDataString());
        // The link message is deleted too, after the browser intent has been started.
        waitFor(() -> account.messages.isEmpty());
    }

    @Test
    public void anEmptyFeedShowsTheEmptyState() {
        openHome();
        FeedsFragment feed = openFeed();

        TextView empty = feed.getView().findViewById(R.id.no_feed_msg);
        assertEquals(home.getString(R.string.SCREEN_FEED_NO_CONTENT), empty.getText().toString());
        // With no messages the list is hidden, the no-content text shows, and the badge is hidden
        // (null) rather than showing "0".
        assertFalse(feed.getListView().isShown());
        assertNull(badge());
    }

    @Test
    public void motivationAndAPrescriptionOpenTheirScreensAndStayOnTheServer() {
        // MOTIVATESCREEN opens a navigation web page and PRESCRIPTION opens the therapy device
        // settings; neither one deletes its message.
        message("m1", "MOTIVATESCREEN", "Keep going");
        message("m2", "PRESCRIPTION", "New settings");
        openHome();
        tap(openFeed(), "Keep going");
        waitFor(() -> top() instanceof FeedsNavigationWebViewFragment && top().getView() != null);
        assertEquals(server.webBase() + "Coaching/MotivationMobile", loadedUrl(top()));

        // Back returns to the feed, which is looked up again through top() before the second tap.
        home.onBackPressed();
        waitFor(() -> top() instanceof FeedsFragment && top().getView() != null);
        tap((FeedsFragment) top(), "New settings");
        waitFor(() -> top() instanceof TherapyDeviceFragment);
        // Both messages are still on the account after both taps.
        assertEquals(2, account.messages.size());
    }

    @Test
    public void signsInAgainWhenTheSessionHasExpired() {
        message("m1", "LWMASKSCREEN", "Mask fit");
        openHome();
        FeedsFragment feed = openFeed();
        assertEquals(List.of("Mask fit"), titles(feed));

        // The server drops the user's sessions between listing and tapping, so the deletion after
        // the tap needs a new login.
        server.expireSessions("pat@home.test");
        tap(feed, "Mask fit");
        waitFor(() -> account.messages.isEmpty());
        // Two login requests in total: the one made at start and the one made after the sessions
        // expired.
        assertEquals(2, server.requests().stream().filter(r -> r.contains("User/Login")).count());
    }

    /** Opens the feed with one prescription, the device connecting by Bluetooth, and taps it. */
    private FeedsFragment tapABluetoothPrescription() {
        message("m1", "PRESCRIPTION", "New settings");
        openHome();
        // The stored user's connection type is set to Bluetooth and saved after Home opens and
        // before the feed does, so the prescription tap sees a Bluetooth device.
        UserRepository users = new UserRepository();
        RespironicsUser user = users.getUser();
        user.mDeviceConfigState.setConnectionType(ConnectionType.BLUETOOTH);
        users.saveUser(user);
        FeedsFragment feed = openFeed();
        tap(feed, "New settings");
        return feed;
    }

    @Test
    public void followsThePushOfATappedPrescription() {
        tapABluetoothPrescription();

        // The sync machinery reports the push by these broadcasts.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(home);
        // A failed push shows the prescription failure dialog and keeps the message; only the
        // later RX_PUSH_COMPLETED removes it.
        broadcasts.sendBroadcast(new Intent("ACTION_RX_PUSH_FAILED"));
        waitFor(() -> showsDialog(R.string.ALERT_PRESCRIPTION_FAIL_MESSAGE));
        assertEquals(1, account.messages.size());

        broadcasts.sendBroadcast(new Intent("RX_PUSH_COMPLETED"));
        waitFor(() -> account.messages.isEmpty());
    }

    @Test
    public void aPushResultIsHandledOnceAfterThePageWasPausedAndResumed() {
        FeedsFragment feed = tapABluetoothPrescription();

        // Covered by a dialog: paused and resumed without being stopped.
        feed.getParentFragmentManager().beginTransaction().setMaxLifecycle(feed, Lifecycle.State.STARTED).commitNow();
        feed.getParentFragmentManager().beginTransaction().setMaxLifecycle(feed, Lifecycle.State.RESUMED).commitNow();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("ACTION_RX_PUSH_FAILED"));
        waitFor(() -> showsDialog(R.string.ALERT_PRESCRIPTION_FAIL_MESSAGE));
        // Exactly one failure dialog is expected, so the page must answer the broadcast once even
        // after it went through pause and resume.
        assertEquals(1, dialogsShowing(R.string.ALERT_PRESCRIPTION_FAIL_MESSAGE));
    }

    @Test
    public void reportsAFailedFetch() {
        // Every messages fetch answers 500 with an empty JSON body.
        server.route("GET", "V002/Messaging/Messages", (user, call) -> new StandInServer.Reply(500, new JsonObject()));
        openHome();
        ((ListView) home.findViewById(R.id.leftSlidingdrawer)).performItemClick(null, 1, 1);

        // The menu is tapped directly instead of through openFeed, whose wait needs the list or
        // the no-content text, and a failed fetch leads to the generic error dialog instead.
        waitFor(() -> showsDialog(R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE));
    }
}
