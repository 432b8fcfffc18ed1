/*
 * Runs the startup request through RequestTask and reads the Action that comes back through a
 * main-looper Handler. It does so in three situations: a signed-in user with a device, no
 * signed-in user, and no active network. For the signed-in case it also waits for the follow-up
 * mask request and for the device's serial number to reach the stored current user.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.philips.dreammapper.AppTestCase;

import org.junit.Test;

import standin.Account;
import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The startup check that the splash screen runs decides where the app goes.
 */
public class StartupRequestTest extends AppTestCase {

    /**
     * Set by the handler. Null means no response yet, which waitFor keeps polling on.
     */
    private Object result;

    private Object runStartup() {
        HttpRequest request = new HttpRequest();
        request.content = new StartupRequest(context);
        // The response comes as the message object; returning true marks the message as handled.
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            result = ((HttpResponse) message.obj).result;
            return true;
        });
        new RequestTask(false, context, handler, null).execute(request);
        waitFor(() -> result != null);
        return result;
    }

    @Test
    public void proceedsForASignedInUser() {
        Account account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        signIn("pat@home.test", "secret");

        assertEquals(StartupRequest.Action.Proceed, runStartup());
        // A Proceed result is followed by a mask request to the server and by the device being
        // saved to the current user.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("Coach/MyMask")));
        waitFor(() -> "J1234567".equals(new UserRepository().getCurrentUser().mDeviceConfigState.mCurrentDevice.pcmSerialNumber));
    }

    @Test
    public void asksForASignInWithoutAUser() {
        assertEquals(StartupRequest.Action.NoLoggedInUser, runStartup());
    }

    @Test
    public void haltsWithoutANetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity service reports the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        assertEquals(StartupRequest.Action.Halt, runStartup());
    }
}
