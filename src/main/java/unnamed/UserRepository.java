package unnamed;

import com.philips.dreammapper.models.DeviceConfigurationState;
import com.philips.dreammapper.models.RespironicsDevice;
import com.philips.dreammapper.models.RespironicsUser;

import java.util.List;

/**
 * The app's store of its user (account, session and device state), kept in the object store.
 */
public class UserRepository {

    private final DatabaseManager databaseManager = new DatabaseManager();

    private List<RespironicsUser> users() {
        // Each call queries the store again. Nothing is cached between calls.
        return databaseManager.getContainer().query(RespironicsUser.class);
    }

    /**
     * The stored user: the signed-in one if there is one, else the first kept.
     */
    public RespironicsUser getUser() {
        List<RespironicsUser> users = users();
        for (RespironicsUser user : users) {
            if (user.loggedIn) {
                return user;
            }
        }
        // With nobody signed in, the first stored user is returned, or null when none is stored.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public RespironicsUser getCurrentUser() {
        RespironicsUser user = getUser();
        // A stored user who is not signed in yields null here.
        return user != null && user.loggedIn ? user : null;
    }

    public RespironicsUser findByEmail(String email) {
        for (RespironicsUser user : users()) {
            // The match ignores case. A null email never matches, and neither does a user whose
            // email is null.
            if (email != null && email.equalsIgnoreCase(user.useremail)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A new user with an empty primary (active) and secondary device; it is kept once saved.
     */
    public RespironicsUser createUser() {
        RespironicsUser user = new RespironicsUser();
        user.mDeviceConfigState = newDeviceState(true);
        user.mSecondaryDeviceConfigState = newDeviceState(false);
        // The active device is the same object as the primary state, not a copy.
        user.mActiveDevice = user.mDeviceConfigState;
        return user;
    }

    private DeviceConfigurationState newDeviceState(boolean primary) {
        DeviceConfigurationState state = new DeviceConfigurationState();
        state.isPrimary = primary;
        state.mCurrentDevice = new RespironicsDevice();
        return state;
    }

    /**
     * A user from createUser is kept only once passed here.
     */
    public void saveUser(RespironicsUser user) {
        databaseManager.store(user);
    }

    public void removeUser(RespironicsUser user) {
        databaseManager.delete(user);
    }

    /**
     * Removes every stored user.
     */
    public void deleteUser() {
        for (RespironicsUser user : users()) {
            removeUser(user);
        }
    }
}
