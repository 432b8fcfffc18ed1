/*
 * Drives the logon web page, reached from the splash activity with no sign-in, by feeding bridge
 * URLs to its WebView through the helpers from DMWebViewFragmentTest. Setup stores a country and
 * an account, launches the splash activity and keeps the top fragment's WebView in page. Tests
 * cover sign-in, error dialogs with a retry, registration through the mask picker to the guide,
 * and a camera scan whose value is written into the page by a javascript: load.
 */
package com.philips.dreammapper.fragment;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.barcodescanner.BarcodeScanner;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.fng.FirstNightWebViewFragment;
import com.philips.dreammapper.fragment.settings.MaskTypeFragment;
import com.philips.sleepmapper.activity.FirstNightActivity;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;
import unnamed.UserRepository;

import static com.philips.dreammapper.controls.DMWebViewFragmentTest.assertSignedLoad;
import static com.philips.dreammapper.controls.DMWebViewFragmentTest.next;
import static com.philips.dreammapper.controls.DMWebViewFragmentTest.pageCalls;
import static com.philips.dreammapper.controls.DMWebViewFragmentTest.top;
import static com.philips.dreammapper.controls.DMWebViewFragmentTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in and registering on the logon page, which the app shows for a new install, and the
 * first-night guide a registration leads to.
 */
public class LoginWebViewFragmentTest extends AppTestCase {

    /**
     * The activity the splash screen leads to, and the WebView of its top fragment; both are
     * captured once in setup.
     */
    private FragmentActivity login;
    private WebView page;

    @Before
    public void openTheLogonPage() {
        // The logon URL's country query matches this stored value, which is checked as country=US.
        PreferencesStore store = new PreferencesStore(context);
        store.setCountry("US");
        store.commitChanges();
        server.addAccount("pat@home.test", "secret").primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        login = (FragmentActivity) launch(SplashScreenActivity.class);
        page = webView(top(login));
    }

    @Test
    public void signsInAndOpensHome() {
        assertEquals(server.webBase() + "Account/Logon_mobile?country=US", shadowOf(page).getLastLoadedUrl());
        // The @ in the username is percent-encoded inside the submit link's query.
        assertTrue(pageCalls(page, "philips-mobile-app-sleep://login_submit?username=pat%40home.test&password=secret"));

        assertTrue(next() instanceof HomePannelActivity);
        // The serial number of the server account's primary device must reach the saved user's
        // current device.
        assertEquals("J1234567", new UserRepository().getCurrentUser().mDeviceConfigState.mCurrentDevice.pcmSerialNumber);
    }

    @Test
    public void showsTheErrorOfAWrongPasswordOrAFailedPage() {
        pageCalls(page, "philips-mobile-app-sleep://login_submit?username=pat%40home.test&password=wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // The message must be the localized login-failed text.
        assertEquals(context.getString(R.string.ALERT_LOGIN_FAILED_MESSAGE), dialogText(R.id.dialog_message));

        // Reports a host-lookup failure through the client's error callback; the error dialog's
        // negative button must then read OK.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", "");
        assertEquals(context.getString(R.string.ALERT_OK_BUTTON), dialogText(R.id.negativeButton));
        // A blank page is loaded first, so the next check passes only if the positive button
        // reloads the logon URL.
        page.loadUrl("about:blank");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(server.webBase() + "Account/Logon_mobile?country=US", shadowOf(page).getLastLoadedUrl());
        // Retrying must reload the page without finishing the activity.
        assertFalse(login.isFinishing());
    }

    @Test
    public void registrationLeadsThroughTheMaskToTheGuideAndNextOpensHome() {
        // register_success carries the same credentials as a login. The next activity must be
        // FirstNightActivity, opening on the mask picker.
        pageCalls(page, "philips-mobile-app-sleep://register_success?username=pat%40home.test&password=secret");
        FragmentActivity guide = (FragmentActivity) next();
        assertTrue(guide instanceof FirstNightActivity && top(guide) instanceof MaskTypeFragment);
        // The mask list fills later, so the test waits for rows. Each click looks the list up
        // again, so the second click hits whatever the list shows after the first.
        waitFor(() -> ((ListView) top(guide).getView().findViewById(android.R.id.list)).getCount() > 0);
        shadowOf((ListView) top(guide).getView().findViewById(android.R.id.list)).performItemClick(0);
        shadowOf((ListView) top(guide).getView().findViewById(android.R.id.list)).performItemClick(0);
        top(guide).getView().findViewById(R.id.set_my_mask).performClick();
        waitFor(() -> top(guide) instanceof FirstNightWebViewFragment);
        // After the mask is set, the guide page must load with signed headers.
        assertSignedLoad(webView(top(guide)), server.webBase() + "FirstNightGuide/Mobile");

        // The title button leads to Home, and the stored user must then have firstTimeUse cleared.
        top(guide).getView().findViewById(R.id.title_button).performClick();
        assertTrue(next() instanceof HomePannelActivity);
        assertFalse(new UserRepository().getUser().firstTimeUse);
    }

    @Test
    public void writesTheScannedCodeIntoThePage() throws Exception {
        // The camera permission is granted before the scanner link, so it is already held when the
        // bridge handles the link.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pageCalls(page, "philips-mobile-app-sleep://startscanner?replace_inner_html_element_id=serial");
        // Peeking leaves the request queued and yields the exact intent used later to deliver the
        // result.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        BarcodeScanner scanner = Robolectric.buildActivity(BarcodeScanner.class, request).setup().get();

        // The shadow camera supplies the preview size that the frame is built for.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("J1234567", BarcodeFormat.QR_CODE, size.width, size.height);
        // The buffer is sized for YUV 4:2:0, luminance plus half as many chroma bytes. A 640×480
        // preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only the luminance plane is filled, row by row: index i maps to x = i % width and y = i
        // / width. Dark modules become 0, light ones 255, and the chroma bytes stay zero.
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
        }
        // A single frame must decode the code and finish the scanner.
        scanner.onPreviewFrame(frame, camera);
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are delivered back to the login activity, as the
        // system would.
        shadowOf(login).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The value is written by loading a javascript: URL that sets the value of the element
        // whose id came from the link's parameter.
        assertEquals("javascript:(function(){document.getElementById('serial').value ='J1234567'})()", shadowOf(page).getLastLoadedUrl());

        // the first resume writes the code in; later ones leave what the user typed since
        resume(top(login));
        // The blank load marks the page, so a second write on the next resume would replace it and
        // fail the check.
        page.loadUrl("about:blank");
        resume(top(login));
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
    }

    private static void resume(Fragment fragment) {
        // Capping the lifecycle at STARTED pauses the fragment, and raising the cap to RESUMED
        // resumes it. commitNow applies each step at once, giving one full pause and resume.
        fragment.getParentFragmentManager().beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow();
        fragment.getParentFragmentManager().beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow();
    }

    private static String dialogText(int id) {
        // Reads a TextView by id from the most recently created dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
