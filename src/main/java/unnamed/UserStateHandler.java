/*
 * Serves ConnectionRequest actions against the one stored user. create dispatches on the action to
 * a handler that loads the user from a new UserRepository, optionally changes and saves it, and
 * returns it in a Response. Each handler sets success and data only when a user exists. Otherwise
 * the Response keeps the defaults it was constructed with.
 */
package unnamed;

import com.philips.dreammapper.models.RespironicsUser;

public class UserStateHandler implements RequestHandler {

    @Override
    public <T> Response<T> create(Request request) {
        // Both casts assume a ConnectionRequest carrying a ConnectionRequest.Action; anything else
        // throws ClassCastException. The unchecked Response<T> casts only hold when the caller
        // expects the user type.
        ConnectionRequest.Action action = (ConnectionRequest.Action) request.action;

        if (action == ConnectionRequest.Action.UPDATE_FIRSTTIME) {
            return (Response<T>) updateFirstTime((ConnectionRequest) request);
        }

        if (action == ConnectionRequest.Action.GET) {
            return (Response<T>) loadUser((ConnectionRequest) request);
        }

        if(action == ConnectionRequest.Action.LOGOUT){
            return  (Response<T>) logout((ConnectionRequest)request);
        }
        if (action == ConnectionRequest.Action.SET_CONNECTION) {
            return (Response<T>) updateConnectionType((ConnectionRequest) request);
        }

        // Reached for any other action, including a null one, so callers must handle a null
        // result.
        return null;
    }


    /**
     * Read-only: nothing is saved, and the request argument is not consulted.
     */
    private Response<RespironicsUser> loadUser(ConnectionRequest request) {
        Response<RespironicsUser> response = new Response<>();

        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();
        if (user != null) {
            response.success = true;
            response.data = user;
        }
        return response;
    }

    /**
     * Clears the logged-in flag and every stored credential, then saves. A later GET therefore
     * returns the user logged out, and the cleared user is also returned here.
     */
    private Response<RespironicsUser> logout(ConnectionRequest request)
    {
        Response<RespironicsUser> response = new Response<>();
        UserRepository userRepository  = new UserRepository();
        RespironicsUser user = userRepository.getUser();
        if(user!= null){
            user.loggedIn = false;
            user.sessionKey = null;
            user.sessionKeyId = null;
            user.password = null;
            userRepository.saveUser(user);
            response.success = true;
            response.data = user;

        }
        return response;
    }

    private Response<RespironicsUser> updateFirstTime(ConnectionRequest request){
        Response<RespironicsUser> response = new Response<>();

        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();
        if(user != null)
        {
            // The request's firstTimeUse value overwrites the stored one as is; only this field
            // changes before the save.
            user.firstTimeUse = request.firstTimeUse;
            userRepository.saveUser(user);
            response.success = true;
            response.data = user;
        }

        return response;
    }

    private Response<RespironicsUser> updateConnectionType(ConnectionRequest request) {
        Response<RespironicsUser> response = new Response<>();

        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();

        if (user != null) {
            // The primary flag picks which config state changes, and the other is left untouched.
            // The chosen state must be non-null, or setConnectionType throws before anything is
            // saved.
            if (request.primary) {
                user.mDeviceConfigState.setConnectionType(request.connectionType);
            } else {
                user.mSecondaryDeviceConfigState.setConnectionType(request.connectionType);
            }
            userRepository.saveUser(user);
            response.success = true;
            response.data = user;
        }

        return response;
    }
}
