/*
 * Callback reporting a login, with either the signed-in user or an integer error code.
 */
package unnamed;

import com.philips.dreammapper.models.RespironicsUser;

public interface LoginCallback {

    void onLoginSuccess(RespironicsUser user);
    void onLoginFailure(int error);
}
