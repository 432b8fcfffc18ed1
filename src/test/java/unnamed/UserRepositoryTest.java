/*
 * Checks the user store at two levels. After a sign-in, it reopens the database file directly with
 * the app's configuration and checks the single stored user and the file's bytes. It also saves a
 * logged-in user, runs a logout through UserStateHandler, and checks the current and the stored
 * user.
 */
package unnamed;

import com.db4o.Db4oEmbedded;
import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.models.RespironicsUser;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The signed-in user is kept, encrypted, in the app's object store file.
 */
public class UserRepositoryTest extends AppTestCase {

    @Test
    public void keepsTheUserInItsFile() throws Exception {
        server.addAccount("pat@home.test", "secret");
        signIn("pat@home.test", "secret");

        String path = DatabaseDriver.getInstance().getDatabasePath();
        // Opens the file with the app's own configuration, so it reads the file the way the app
        // does.
        List<RespironicsUser> stored = Db4oEmbedded.openFile(new DatabaseConfigFactory().createConfiguration(), path)
                .query(RespironicsUser.class);
        assertEquals(1, stored.size());
        assertEquals("pat@home.test", stored.get(0).useremail);
        // After the round trip both fields must be the same object, so shared references survive
        // storage.
        assertTrue(stored.get(0).mActiveDevice == stored.get(0).mDeviceConfigState);
        // ISO-8859-1 maps each byte to one char, so the email must not appear as plain bytes
        // anywhere in the file.
        assertFalse(new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1").contains("pat@home.test"));
    }

    @Test
    public void forgetsTheSignedInUserAtLogout() {
        UserRepository repository = new UserRepository();
        RespironicsUser user = repository.createUser();
        user.loggedIn = true;
        repository.saveUser(user);
        assertEquals(user, new UserRepository().getCurrentUser());

        ConnectionRequest logout = new ConnectionRequest();
        logout.action = ConnectionRequest.Action.LOGOUT;
        new UserStateHandler().create(logout);

        // After logout there is no current user, yet getUser still gives the saved user: logout
        // clears only the signed-in state.
        assertNull(new UserRepository().getCurrentUser());
        assertEquals(user, new UserRepository().getUser());
    }
}
