/*
 * Tests the sleep dashboard that Home shows after start. The server account has a super-compliant
 * device and fourteen therapy days, whose values tell the days apart. openHome saves the signed-in
 * user with a modem connection, stores GB, launches from the splash activity and waits for a
 * patient request and the day label. Tests step through days with the chevrons and graph touches.
 * They also check what happens with a missing device, missing consents, an expired password, the
 * refresh limit and the report page.
 */
package com.philips.dreammapper.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.TherapyMultiDayControl;
import com.philips.dreammapper.fragment.coaching.ModalWebViewFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.settings.ChangeDeviceSerialNumberFragment;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.LoginActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import standin.Account;
import standin.Device;
import unnamed.FragmentNavigator;
import unnamed.UserRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sleep dashboard, Home's default screen, from the app's start, with the patient's two weeks
 * of therapy on the stand-in server.
 */
public class SleepFragmentTest extends AppTestCase {

    private Account account;
    private HomePannelActivity home;

    @Before
    public void seedAccount() {
        account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        account.primary.superCompliance = true;
        // Registered 30 days ago, earlier than any of the 14 seeded days.
        account.registrationDate = LocalDate.now().minusDays(30);
        account.consents.put("Privacy", true);
        account.consents.put("EULA", true);
        for (int i = 0; i < 14; i++) {
            // Day i before today: i = 0 gives usage 6:30, AHI 1.0 and mask fit 90; i = 13 gives
            // 19:30, 1.13 and 913.
            Account.TherapyDay day = new Account.TherapyDay(LocalDate.now().minusDays(i), (6 + i) + ":30", "1." + i, "9" + i);
            // The first usage detail, so firstDetail shows "i l/min" for the selected day.
            day.usageDetails.put("Leak", i + " l/min");
            account.therapyDays.add(day);
        }
    }

    /**
     * Signs in with a modem as the connection, so no data-connection prompt follows, starts the
     * app and waits for the sleep screen's refresh.
     */
    private void openHome() {
        RespironicsUser user = signIn("pat@home.test", "secret");
        user.mDeviceConfigState.setConnectionType(ConnectionType.MODEM);
        // Saved before launch, so the stored user already has the modem setting when the app
        // starts.
        new UserRepository().saveUser(user);
        PreferencesStore preferences = new PreferencesStore(context);
        preferences.setCountry("GB");
        preferences.commitChanges();
        home = (HomePannelActivity) launch(SplashScreenActivity.class);
        // Ready once the server has had a patient request and the day label is on screen.
        waitFor(() -> count("Integration/Patient") > 0 && home.findViewById(R.id.dayOfTherapy).isShown());
    }

    private long count(String path) {
        // Counts the recorded server requests that contain this text.
        return server.requests().stream().filter(r -> r.contains(path)).count();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private String firstDetail() {
        ListView list = home.findViewById(R.id.details_section);
        // Renders the first row of the details list fresh from its adapter and returns its value
        // text.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.summary_details_value)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the text only while the latest dialog is showing, so an earlier, dismissed
        // dialog reads as null.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString() : null;
    }

    private static WebView webView(View view) {
        // The loop runs only for a group that is not itself a WebView, and the first match among
        // the children wins. Otherwise the view returns itself if it is a WebView, and null if
        // not.
        for (int i = 0; !(view instanceof WebView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** Touches the graph: down at one x, up at another (the same x is a tap). */
    private void touchGraph(int fromX, int toX) {
        View graph = home.findViewById(R.id.graphLayout);
        // All three events share the down time; the move and up events follow at 20 and 40 ms. The
        // move sits at the midpoint x, so a drag from 100 to 600 passes 350, always at y = 10.
        long time = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void showsTheWeekAndMovesThroughTheDays() {
        openHome();
        // Today is day 0: usage 6:30, AHI 1.0, mask fit 90 and leak 0 l/min.
        assertEquals("6:30", text(R.id.usageValue));
        assertEquals("1.0", text(R.id.ahiValue));
        assertEquals("90", text(R.id.maskfitValue));
        assertEquals("Usage details", text(R.id.detailsHeader));
        assertEquals("0 l/min", firstDetail());

        // One step back shows day 1.
        home.findViewById(R.id.left_chevron).performClick();
        assertEquals("7:30", text(R.id.usageValue));
        assertEquals("1.1", text(R.id.ahiValue));
        assertEquals("1 l/min", firstDetail());
        // Dragging right from day 1 lands on day 8 (6 + 8 = 14:30), one week further back;
        // dragging left returns to day 1.
        touchGraph(100, 600);
        waitFor(() -> "14:30".equals(text(R.id.usageValue)));
        touchGraph(600, 100);
        waitFor(() -> "7:30".equals(text(R.id.usageValue)));

        View decor = home.getWindow().getDecorView();
        // Drawing the window lays out the graph so that getHitRects has bar positions. The tap on
        // rect 2 selects day 2, which is 8:30.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        int bar = TherapyMultiDayControl.getHitRects().get(2).centerX();
        touchGraph(bar, bar);
        waitFor(() -> "8:30".equals(text(R.id.usageValue)));
        home.findViewById(R.id.ahi).performClick();
        assertEquals("AHI details", text(R.id.detailsHeader));

        // Two steps right from day 2 reach today with no alert; a third step shows the
        // no-newer-data alert.
        home.findViewById(R.id.right_chevron).performClick();
        home.findViewById(R.id.right_chevron).performClick();
        assertEquals("6:30", text(R.id.usageValue));
        assertNull(dialogMessage());
        home.findViewById(R.id.right_chevron).performClick();
        assertEquals(context.getString(R.string.ALERT_NO_NEWER_DATA_MESSAGE), dialogMessage());
    }

    @Test
    public void stepsBackThroughEachDateOfAWeekWithFewerNights() {
        account.therapyDays.clear();
        // Only even days from 0 to 8 have data. For i = 3 the usage is empty while the day label
        // still moves; for i = 4 it is 10:30.
        for (int i = 0; i <= 8; i += 2) {
            account.therapyDays.add(new Account.TherapyDay(LocalDate.now().minusDays(i), (6 + i) + ":30", "1." + i, "9" + i));
        }
        openHome();
        for (int i = 1; i <= 8; i++) {
            String usage = i % 2 == 0 ? (6 + i) + ":30" : "";
            // The expected label is formatted with the app's own formatter from a Joda-Time date i
            // days before now.
            String day = AppUtils.formatDate(AppUtils.dayOfWeekFormat, new org.joda.time.DateTime().minusDays(i));
            home.findViewById(R.id.left_chevron).performClick();
            waitFor(() -> home.findViewById(R.id.dayOfTherapy).isShown() && day.equals(text(R.id.dayOfTherapy)));
            assertEquals(usage, text(R.id.usageValue));
            assertNull(dialogMessage());
        }
        // Stepping past day 8, the oldest seeded night, shows the no-older-data alert.
        home.findViewById(R.id.left_chevron).performClick();
        assertEquals(context.getString(R.string.ALERT_NO_OLDER_DATA_MESSAGE), dialogMessage());
    }

    @Test
    public void hidesAhiAndMaskFitWithoutASuperCompliantDevice() {
        // Without super compliance, the usage still shows but AHI and mask fit are hidden.
        account.primary.superCompliance = false;
        openHome();

        assertEquals("6:30", text(R.id.usageValue));
        assertFalse(home.findViewById(R.id.ahi).isShown());
        assertFalse(home.findViewById(R.id.maskfit).isShown());
    }

    @Test
    public void showsNoValuesAndNoErrorWithoutTherapyData() {
        account.therapyDays.clear();
        openHome();

        // With no therapy days, usage shows "-" and the label shows today. An alert appears only
        // on stepping back.
        assertEquals("-", text(R.id.usageValue));
        assertEquals(AppUtils.formatDate(AppUtils.dayOfWeekFormat, new org.joda.time.DateTime()), text(R.id.dayOfTherapy));
        assertNull(dialogMessage());
        home.findViewById(R.id.left_chevron).performClick();
        assertEquals(context.getString(R.string.ALERT_NO_OLDER_DATA_MESSAGE), dialogMessage());
    }

    @Test
    public void asksForTheSerialNumberWithoutADevice() {
        account.primary = null;
        openHome();

        // Without a device a notice appears, and tapping it opens the serial-number screen.
        assertEquals(context.getString(R.string.TITLE_DSN_REQUIRED), text(R.id.title_message_view));
        home.findViewById(R.id.lyt_notification_add_dsn).performClick();
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof ChangeDeviceSerialNumberFragment);
    }

    @Test
    public void refreshesTheAccountAtMostHourlyUnlessAsked() {
        // Two linked clinicians must make the stored user's isHcpAvailable true.
        account.linkedClinicians = 2;
        openHome();
        assertEquals(1, count("patientGuid=" + account.userGuid));
        waitFor(() -> new UserRepository().getUser().isHcpAvailable);

        ListView menu = home.findViewById(R.id.leftSlidingdrawer);
        // Switching to menu entry 1 and back to 0 must bring PatientSummary to three requests,
        // while the patient and PasswordExpiration requests stay at one.
        menu.performItemClick(null, 1, 1);
        menu.performItemClick(null, 0, 0);
        waitFor(() -> count("PatientSummary") == 3 && home.findViewById(R.id.dayOfTherapy).isShown());
        assertEquals("6:30", text(R.id.usageValue));
        assertEquals(1, count("PasswordExpiration"));

        home.findViewById(R.id.menuImageButton).performClick();
        // The popup's refresh entry fetches the account again. It adds one patient request and one
        // PasswordExpiration request, plus a language update that sets the server's language to
        // the device tag.
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.refresh_text).performClick();
        waitFor(() -> count("patientGuid=") == 2);
        assertEquals(2, count("PasswordExpiration"));
        assertEquals(1, count("User/Language"));
        assertEquals(AppUtils.getLocaleLanguageTag(), account.language);
    }

    @Test
    public void asksToAcceptAMissingEulaAndLogsOutWhenDeclined() {
        // A missing EULA brings up a consent dialog. Declining it logs out, clears the user and
        // starts LoginActivity.
        account.consents.put("EULA", false);
        openHome();
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof CustomDialogFragment);
        assertTrue(text(R.id.dialog_message).contains(context.getString(R.string.TITLE_TERMS_CONDITIONS)));

        home.findViewById(R.id.negativeButton).performClick();
        waitFor(home::isFinishing);
        assertNull(new UserRepository().getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksBothMissingNoticesAndSavesThemWhenAccepted() {
        // With no consents stored, the dialog must hold two links.
        account.consents.clear();
        account.country = "GB";
        openHome();
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof CustomDialogFragment);
        TextView message = home.findViewById(R.id.dialog_message);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // The first link starts an intent for the notice PDF; the second opens a modal page with
        // the license agreement for GB.
        links[0].onClick(message);
        assertEquals(server.webBase() + "content/dm-pn-en.pdf", shadowOf(home).getNextStartedActivity().getDataString());
        links[1].onClick(message);
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof ModalWebViewFragment);
        WebView page = webView(FragmentNavigator.getTopFragment(home).getView());
        assertEquals(server.webBase() + "Legal/LicenseAgreementMobile?country=GB", shadowOf(page).getLastLoadedUrl());

        // Accepting must store both consents on the server.
        home.findViewById(R.id.positiveButton).performClick();
        waitFor(() -> {
            // The consents are read while holding the server's monitor, which orders this read
            // with any code that also synchronizes on the server.
            synchronized (server) {
                return Boolean.TRUE.equals(account.consents.get("EULA")) && Boolean.TRUE.equals(account.consents.get("Privacy"));
            }
        });
    }

    @Test
    public void forcesALogoutOnceThePasswordHasExpired() {
        // Updated 91 days ago against a 90-day limit, the password is one day past expiry. The
        // session-expired alert shows, and its button logs out.
        account.passwordExpirationDuration = 90;
        account.passwordUpdateDate = LocalDate.now().minusDays(91);
        openHome();
        waitFor(() -> context.getString(R.string.ALERT_SESSION_EXPIRED_MESSAGE).equals(dialogMessage()));

        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(home.isFinishing());
        assertNull(new UserRepository().getUser());
    }

    @Test
    public void opensTheReportAndTellsWhenItHasNoData() {
        openHome();
        home.findViewById(R.id.menuImageButton).performClick();
        // The report entry opens report/mobile in a modal page.
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.report_text).performClick();
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof ModalWebViewFragment);

        WebView page = webView(FragmentNavigator.getTopFragment(home).getView());
        assertEquals(server.webBase() + "report/mobile", shadowOf(page).getLastLoadedUrl());
        // The alert is checked right after the call, with no looper idle in between.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "philips-mobile-app-sleep://EmptyPatientReportData");
        assertEquals(context.getString(R.string.ALERT_REPORT_NO_DATA_MESSAGE), dialogMessage());
    }
}
