/*
 * Signs in through LoginManager against the server. A right password gives the stored, logged-in
 * user with a session key. A wrong password gets the server's 401 and stores no user, and a
 * stopped server is reported as 408.
 */
package unnamed;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.models.RespironicsUser;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Signing in against the server keeps the session on the stored user.
 */
public class LoginManagerTest extends AppTestCase {

    private RespironicsUser signedIn;
    private Integer failure;

    private final LoginCallback callback = new LoginCallback() {
        @Override
        public void onLoginSuccess(RespironicsUser user) {
            signedIn = user;
        }

        @Override
        public void onLoginFailure(int error) {
            failure = error;
        }
    };

    @Before
    public void seedAccount() {
        server.addAccount("pat@home.test", "secret");
    }

    @Test
    public void keepsTheSessionOfARightPassword() {
        // The address is typed in mixed case, while the stored user's email checked below is all
        // lower case.
        new LoginManager().login("Pat@Home.test", "secret".toCharArray(), callback);
        waitFor(() -> signedIn != null);

        RespironicsUser user = new UserRepository().getCurrentUser();
        // The callback is given the very object the repository returns as current user, not a
        // copy.
        assertSame(signedIn, user);
        assertEquals("pat@home.test", user.useremail);
        assertTrue(user.loggedIn);
        assertFalse(user.sessionKey.isEmpty());
        assertTrue(server.isSignedIn("pat@home.test"));
    }

    @Test
    public void reportsTheServersRefusalOfAWrongPassword() {
        new LoginManager().login("pat@home.test", "wrong".toCharArray(), callback);
        waitFor(() -> failure != null);

        assertEquals(401, (int) failure);
        assertNull(new UserRepository().getCurrentUser());
    }

    @Test
    public void reportsAnUnreachableServerAsTimeout() {
        // The server is stopped before the login, so the request cannot connect.
        server.stop();
        new LoginManager().login("pat@home.test", "secret".toCharArray(), callback);
        waitFor(() -> failure != null);

        assertEquals(408, (int) failure);
    }
}
