/*
 * Sends the user's language choice to the server as a POST and reports the outcome to a Ticker
 * listener. submit stores the language and listener, and then queues a JSON request built from
 * them. A success marks the current user as having sent the language, saves the user and stops the
 * listener. Errors are turned into status codes for setInterval. A first 401 starts one re-login
 * through LoginManager, whose callbacks on this object either resubmit or report the failure. The
 * language, the listener and the reauthRetried flag carry state across these calls.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class LanguagePreferenceRequest extends BaseRequest implements LoginCallback {
    private String language;
    private Ticker listener;
    private boolean reauthRetried;

    @Override
    public int getMethodType() {
        // POST
        return 1;
    }

    /**
     * The fields must be set before the request is built, because getRequestObject reads language;
     * onLoginSuccess reuses them to resubmit.
     */
    public void submit(String language, Ticker listener) {
        this.listener = listener;
        this.language = language;

        JsonRequest jsonRequest = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), getResponseListener(),
                getErrorListener());

        RequestQueue.getInstance().addRequest(jsonRequest);
    }

    @Override
    public com.android.volley.Response.ErrorListener getErrorListener() {
        return error -> {

            // Timeouts and missing connections are not retried; the listener gets 408 and the
            // handler returns.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                if (listener != null) {

                    listener.setInterval(HttpURLConnection.HTTP_CLIENT_TIMEOUT);

                }
                return;

            } else if (error instanceof ServerError || error instanceof NetworkError ||
                    error instanceof ParseError) {

                // Server, network and parse errors are also reported as 408, so the listener
                // cannot tell them from a timeout.
                if (listener != null) {

                    listener.setInterval(HttpURLConnection.HTTP_CLIENT_TIMEOUT);

                }
                return;

            } else if (error instanceof AuthFailureError) {

                // handled through the status code checks below
            }
            // Only errors outside the groups above get here; without a response they are logged
            // and the listener is not notified.
            com.android.volley.NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse == null) {
                Logger.logError(
                        "SM-Detail",
                        "LanguagePreferenceManager - Unknown Error", new Exception[0]);
                return;
            } else if (networkResponse.statusCode == HttpURLConnection.HTTP_GONE) {
                // A 410 goes straight to the listener and skips the re-login and logout checks.
                if (listener != null) {
                    listener.setInterval(HttpURLConnection.HTTP_GONE);
                }

                return;
            } else if (networkResponse.statusCode == HttpURLConnection.HTTP_PRECON_FAILED) {
            } else {
                // Statuses other than 412 are logged here, and every status except 410 then
                // continues to the checks below.
                Logger.logError(
                        "SM-Detail",
                        "Http returned an error other than 401 or 412 - this should not happen ", new Exception[0]);
            }


            // Only the first 401 starts a re-login; onLoginSuccess sets reauthRetried, so a 401
            // after the resubmit falls through to the listener.
            if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && !reauthRetried) {
                reauthentication();
            } else {
                // A status equal to AppConfig.seedA also logs the user out before the listener
                // receives the code.
                if (error.networkResponse.statusCode == AppConfig.seedA) {
                    triggerLogout();
                }

                if (listener != null) {
                    listener.setInterval(error.networkResponse.statusCode);
                }
            }
        };
    }


    @Override
    public JSONObject getRequestObject() {

        // The body has the single key "LanguageRequest"; if the put fails, the object is still
        // sent without it.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("LanguageRequest", language);
            Logger.logDebug("setLanguage", "GetRequestObject ==>" + requestObject.toString());

        } catch (JSONException e) {
            Logger.logDebug("setLanguage", "Exception in LanguagePreferenceManager - getRequestObject");
        }
        return requestObject;
    }

    @Override
    public com.android.volley.Response.Listener<JSONObject> getResponseListener() {
        return response -> handleResponse(response);
    }

    @Override
    public String getUrl() {
        return PcmRequest.SET_LANGUAGE.getUrl();
    }

    @Override
    public void handleResponse(JSONObject response) {
        // The flag is saved only when a current user exists, but the listener is stopped in either
        // case.
        UserRepository userRepo = new UserRepository();

        RespironicsUser user = userRepo.getCurrentUser();
        if (user != null) {
            Logger.logJson("setLanguage", "Set language response ", response.toString());
            user.hasSentLanguageToServer = true;
            userRepo.saveUser(user);
        }

        if (listener != null) {
            listener.stop();
        }

    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        // The flag is set before resubmitting so that a second 401 is not retried again.
        reauthRetried = true;
        this.submit(language, listener);
    }

    @Override
    public void onLoginFailure(int responseCode) {
        if (listener != null) {
            listener.setInterval(responseCode);
        }
        userRequestHandler();
    }

    private void reauthentication() {
        UserRepository userRepository = new UserRepository();

        RespironicsUser user = userRepository.getCurrentUser();
        // Without a stored email and password no login is attempted.
        if (user == null || user.useremail == null || user.password == null) {
            userRequestHandler();
        } else {
            LoginManager loginManager = new LoginManager();
            // Passing this as the callback routes the result to onLoginSuccess or onLoginFailure.
            loginManager.login(user.useremail, user.password.toCharArray(), this);
        }
    }
}
