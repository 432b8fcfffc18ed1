/*
 * Sends a GET request that deletes one message by id on the server and reports the result to a
 * ResponseCallback. deleteMessage stores the id and callback in fields, then builds and queues a
 * JsonRequest from the overridden getters. The response listener reports success, and the error
 * listener maps each failure to a status code. On HTTP 401 the class logs in again with the stored
 * user, acting as its own LoginCallback, and onLoginSuccess sends the same deletion once more.
 * deleteMessage must be called first, because every getter and listener reads the fields it sets.
 */
package unnamed;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Delete a message on the backend
 */
public class DeleteMessagesRequest extends BaseRequest implements LoginCallback {

    private String messageId;
    private ResponseCallback callback;
    /**
     * Set to true before the retry and never reset in this class, so a second 401 on the same
     * instance goes to the callback instead of starting another login.
     */
    private boolean reauthRetried;

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return this::handleResponse;
    }

    @Override
    public Response.ErrorListener getErrorListener() {

        return error -> {
            // Timeout, connection, server, network and parse errors all reach the callback as HTTP
            // 408, so the caller cannot tell them apart.
            if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError) {
                if (callback != null) {
                    callback.onFailure(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
            } else {

                /**
                 * attempt to handle reauthentication on session expiry
                 */
                int code = error.networkResponse.statusCode;
                if (code == HttpURLConnection.HTTP_GONE) {
                    if (callback != null) {
                        callback.onFailure(HttpURLConnection.HTTP_GONE);
                    }
                } else {
                    // A 412 skips the log and is passed to the callback unchanged in the else
                    // branch below.
                    if (code != HttpURLConnection.HTTP_PRECON_FAILED) {
                        Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - this should not happen ", new Exception[0]);
                    }
                    // For example, a first 401 starts reauthentication; after onLoginSuccess sets
                    // the flag, a repeated 401 falls through and the callback receives 401.
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED && !reauthRetried) {
                        reauthentication();
                    } else {
                        // When the code matches AppConfig.seedA, logout is triggered and the
                        // callback still receives the code.
                        if (code == AppConfig.seedA) {
                            triggerLogout();
                        }
                        if (callback != null) {
                            callback.onFailure(error.networkResponse.statusCode);
                        }
                    }
                }
            }
        };
    }

    @Override
    public String getUrl() {
        StringBuilder url = new StringBuilder(PcmRequest.DEL_MESSAGE.getUrl());
        // The message id is appended only when isDebug is false.
        if (!AppConfig.isDebug) {
            url.append("&messageId=").append(messageId);
        }
        return url.toString();
    }

    @Override
    public int getMethodType() {
        return Request.Method.GET;
    }

    @Override
    public JSONObject getRequestObject() {
        return null;
    }

    @Override
    public void handleResponse(JSONObject response) {
        Logger.logJson("SM-Server", "Delete Messages response", response.toString());
        if (callback != null) {
            // Success always carries an empty list; the response body is only logged.
            callback.onSuccess(new ArrayList());
        }
    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        // Set before deleteMessage so that the error listener of the repeated request sees it.
        reauthRetried = true;
        deleteMessage(messageId, callback);
    }

    @Override
    public void onLoginFailure(int resultCode) {
        // The callback gets the login result code, not an HTTP code from the delete.
        if (callback != null) {
            callback.onFailure(resultCode);
        }
        userRequestHandler();
    }

    /**
     * get user details from local if not try to login again
     */
    private void reauthentication() {
        UserRepository repository = new UserRepository();
        RespironicsUser respironicsUser = repository.getUser();
        // With no stored user, no login is tried, and this path does not notify the callback.
        if (respironicsUser != null) {
            LoginManager loginManager = new LoginManager();
            loginManager.login(respironicsUser.useremail, respironicsUser
                    .password.toCharArray(), this);
        } else {
            userRequestHandler();
        }
    }

    public void deleteMessage(String messageId, ResponseCallback callback) {
        this.messageId = messageId;
        this.callback = callback;
        // getUrl runs after the fields are set, so the URL carries the new id.
        JsonRequest streamListRequest = new JsonRequest(getMethodType(),
                getUrl(), getRequestObject(), getResponseListener(),
                getErrorListener());
        RequestQueue.getInstance().addRequest(streamListRequest);
    }

}
