/*
 * Decides what the app does at start-up and returns that decision as an Action inside a Response.
 * create() looks in the object store for a DbLoaded record. When none exists, it runs the setup
 * steps in list order and stores such a record, so later calls skip those steps. Either way it
 * then calls performSetup, which checks the network, finds the current user and sets the session
 * user id. performSetup also rebuilds that user through copyUserState when it has no secondary
 * device configuration, and starts the device info and mask requests. The record that create()
 * writes through dbManager is the one findHistoryByType reads on the next call.
 */
package unnamed;

import android.content.Context;

import com.db4o.query.Query;
import com.philips.dreammapper.device.DeviceInfoManager;
import com.philips.dreammapper.models.DeviceConfigurationState;
import com.philips.dreammapper.models.RespironicsDevice;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.NetworkStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StartupRequest implements RequestHandler {
    /**
     * Steps for a store that has no DbLoaded record. create() runs them before it writes that
     * record, so a step that throws leaves no record, and all the steps run again on the next
     * call.
     */
    private List<SetupStep> setupTasks;
    /**
     * Serves both the lookup and the write in create(), so the record stored here is the one the
     * next lookup finds.
     */
    private DatabaseManager dbManager;
    /**
     * Used only by performSetup, for the network check.
     */
    private Context context;

    public StartupRequest(Context context) {
        this.setupTasks = new ArrayList<SetupStep>();
        this.dbManager = new DatabaseManager();
        this.context = context;
    }

    private void init() {

    }

    /**
     * Returns the first stored DbLoadState whose type matches, or null when there is none. An
     * OutOfMemoryError during the query is logged and also yields null.
     */
    private synchronized DbLoadState findHistoryByType(DbLoadState.Status type) {

        try {
            Query query = dbManager.getContainer().query();
            // Limits the results to DbLoadState objects. The next line then matches the stored
            // type string against type.value, which is the same string create() writes.
            query.constrain(DbLoadState.class);
            // the Object cast selects the constraint overload rather than the descend one
            query.descend("type").constrain((Object) type.value);
            List<DbLoadState> result = query.execute();

            // A null result and an empty result both fall through to the final null, which
            // create() reads as "not yet set up".
            if (result != null && result.size() != 0) {
                // When several records match, only the first is used. create() checks only whether
                // a record exists, so duplicates change nothing.
                return result.get(0);
            }
        } catch (OutOfMemoryError e) {
            // The error is logged and null is returned, so create() then runs the setup steps
            // again as if no record existed.
            Logger.logError("SM-Detail", "OutOfMemoryError in getHistoryForType", new Exception[]{});
        }
        return null;
    }

    @Override
    public Response<Action> create(Request request) {
        Response<Action> response = new Response<Action>();
        init();

        DbLoadState loadState = this.findHistoryByType(DbLoadState.Status.DbLoaded);
        // An existing DbLoaded record skips the setup steps, but performSetup still runs on every
        // call.
        if (loadState != null) {
            Logger.logDebug(StartupRequest.class.getSimpleName(), String.format("%s  Application has already been setup.  Will exit loader.  ", StartupRequest.class.getName()));
            // success is true on every path out of create(). The outcome, such as Halt when
            // offline, is carried only in result.
            response.success = true;
            response.result = performSetup();
            return response;
        }

        Logger.logDebug("SM-Detail", String.format("%s  Starting application setup...   %s", StartupRequest.class.getSimpleName(), new Date()));
        // Steps run in list order, each one once per create() call.
        for (SetupStep setupStep : setupTasks) {
            setupStep.execute();
        }

        // The record's type is the DbLoaded string, exactly what findHistoryByType compares
        // against, so the next create() takes the early return above.
        DbLoadState state = new DbLoadState();
        String type = DbLoadState.Status.DbLoaded.value;
        state.type = type;
        new Date();
        dbManager.store(state);

        Logger.logDebug("SM-Detail", String.format("%s  Application setup completed...   %s", StartupRequest.class.getSimpleName(), new Date()));
        response.success = true;
        response.result = performSetup();
        return response;
    }

    /**
     * Builds a fresh user from the repository and copies over account, session, mask, date and
     * flag fields. It also copies the current device's configuration, connection type and the
     * pending-push, last-keys and pulled-once state.
     */
    private void copyUserState(RespironicsUser oldUser) {
        UserRepository repository = new UserRepository();
        // Only the fields listed below carry over from the old user. Every other field keeps
        // whatever createUser gives it.
        RespironicsUser newUser = repository.createUser();
        newUser.uuid = oldUser.uuid;
        newUser.useremail = oldUser.useremail;
        newUser.sessionKeyId = oldUser.sessionKeyId;
        newUser.sessionKey = oldUser.sessionKey;
        newUser.password = oldUser.password;
        newUser.setMask(oldUser.getMask());
        newUser.creationDate = oldUser.creationDate;
        newUser.settingCreationDate = oldUser.settingCreationDate;
        newUser.lastUpdatedDate = oldUser.lastUpdatedDate;
        newUser.isHcpAvailable = oldUser.isHcpAvailable;
        newUser.hasSentLanguageToServer = oldUser.hasSentLanguageToServer;
        newUser.hasSentCountryToServer = oldUser.hasSentCountryToServer;
        newUser.firstTimeUse = oldUser.firstTimeUse;
        newUser.firstTimeGoal = oldUser.firstTimeGoal;
        newUser.loggedIn = oldUser.loggedIn;

        // Assumes both users have a non-null mDeviceConfigState and mCurrentDevice; a null there
        // throws.
        newUser.mDeviceConfigState.btAddress = oldUser.mDeviceConfigState.btAddress;
        newUser.mDeviceConfigState.btDeviceName = oldUser.mDeviceConfigState.btDeviceName;

        newUser.mDeviceConfigState.mCurrentDevice.RaspProductID = oldUser.mDeviceConfigState.mCurrentDevice.RaspProductID;
        newUser.mDeviceConfigState.mCurrentDevice.dataFormat = oldUser.mDeviceConfigState.mCurrentDevice.dataFormat;
        newUser.mDeviceConfigState.mCurrentDevice.dataFormatVersions = oldUser.mDeviceConfigState.mCurrentDevice.dataFormatVersions;
        newUser.mDeviceConfigState.mCurrentDevice.embeddedModelNumber = oldUser.mDeviceConfigState.mCurrentDevice.embeddedModelNumber;
        newUser.mDeviceConfigState.mCurrentDevice.embeddedSerialNumber = oldUser.mDeviceConfigState.mCurrentDevice.embeddedSerialNumber;
        newUser.mDeviceConfigState.mCurrentDevice.family = oldUser.mDeviceConfigState.mCurrentDevice.family;
        newUser.mDeviceConfigState.mCurrentDevice.feedTag = oldUser.mDeviceConfigState.mCurrentDevice.feedTag;
        newUser.mDeviceConfigState.mCurrentDevice.softwareVersion = oldUser.mDeviceConfigState.mCurrentDevice.softwareVersion;
        newUser.mDeviceConfigState.mCurrentDevice.pcmSerialNumber = oldUser.mDeviceConfigState.mCurrentDevice.pcmSerialNumber;
        newUser.mDeviceConfigState.mCurrentDevice.pcmModelName = oldUser.mDeviceConfigState.mCurrentDevice.pcmModelName;
        newUser.mDeviceConfigState.mCurrentDevice.pcmModelNumber = oldUser.mDeviceConfigState.mCurrentDevice.pcmModelNumber;
        newUser.mDeviceConfigState.mCurrentDevice.pcmHasModem = oldUser.mDeviceConfigState.mCurrentDevice.pcmHasModem;
        newUser.mDeviceConfigState.mCurrentDevice.pcmHasBluetooth = oldUser.mDeviceConfigState.mCurrentDevice.pcmHasBluetooth;
        newUser.mDeviceConfigState.mCurrentDevice.superCompliant = oldUser.mDeviceConfigState.mCurrentDevice.superCompliant;
        // The connection type is read from the old user object, not from its device configuration
        // state, and is set on the new state.
        newUser.mDeviceConfigState.setConnectionType(oldUser.getConnectionType());

        // These three values move from the user object onto its device configuration state.
        newUser.mDeviceConfigState.toPush = oldUser.toPush;
        newUser.mDeviceConfigState.lastKeys = oldUser.lastKeys;
        newUser.mDeviceConfigState.pulledFromBluetoothOnce = oldUser.pulledFromBluetoothOnce;

        // The old user is removed before the new one is stored, so only one copy exists in the
        // repository afterwards.
        repository.removeUser(oldUser);
        repository.saveUser(newUser);
    }

    /**
     * Returns Halt when offline, Proceed when a current user exists, and NoLoggedInUser otherwise;
     * FirstTimeUser is never returned here. For example, online with no stored user, the null
     * check fails and setupResult stays NoLoggedInUser.
     */
    private Action performSetup() {
        Logger.logDebug("SM-Detail",
                String.format("%s  Starting Philips Setup   %s",
                        StartupRequest.class.getSimpleName(), new Date()));
        // Stays NoLoggedInUser unless a current user is found.
        Action setupResult = Action.NoLoggedInUser;

        // Without network the method returns Halt before the user lookup, so no session or device
        // requests start.
        if (!NetworkStatus.isAvailable(this.context)) {
            return Action.Halt;
        }

        RespironicsUser user = new UserRepository().getCurrentUser();
        if (user != null) {
            String userId = user.uuid;
            Logger.logDebug("SM-Detail",
                    String.format("%s  User is logged in %s",
                            StartupRequest.class.getSimpleName(), user.useremail));
            // The session user id is set before any of the requests below are sent.
            UserSession.setUserId(userId);
            Logger.logDebug("SM-Detail", String.format("%s  User going to Sleep Screen", StartupRequest.class.getSimpleName()));
            setupResult = Action.Proceed;
            // The copy is made only for users whose secondary device configuration state is null.
            if (user.mSecondaryDeviceConfigState == null) {
                // After this call the repository holds the copy, and user still refers to the
                // removed object. Nothing below reads user's fields again.
                copyUserState(user);
            }
            // Device info is marked uninitialised before a new device info request is started.
            RespironicsUser.setDeviceInfoInitialized(false);
            // Both requests are given null in place of a listener, and performSetup returns
            // Proceed without looking at their outcome.
            new DeviceInfoManager().getDeviceInfo(null);
            new MaskRequest().send(null);
        }
        Logger.logDebug(
                "SM-Detail",
                String.format("%s  Philips Result is %s",
                        StartupRequest.class.getSimpleName(), setupResult.name()));
        return setupResult;
    }

    /**
     * The outcomes that create() hands back in Response.result.
     */
    public enum Action {
        Proceed(0),
        Halt(1),
        NoLoggedInUser(2),
        FirstTimeUser(3);

        Action(int value) {}
    }
}
