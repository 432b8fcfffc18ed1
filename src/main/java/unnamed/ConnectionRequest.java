package unnamed;

import com.philips.dreammapper.models.ConnectionType;

/**
 * A change to the stored user's state, run by UserStateHandler.
 */
public class ConnectionRequest extends Request {

    public enum Action {
        GET, LOGOUT, SET_CONNECTION, UPDATE_FIRSTTIME
    }

    /**
     * Public and set nowhere here: connectionType starts null and both flags start false until a
     * caller sets them.
     */
    public ConnectionType connectionType;
    public boolean primary;
    public boolean firstTimeUse;
}
