/*
 * Logs a user in by posting the email and password as JSON, then saves the returned session on a
 * local user record and reports the result through a LoginCallback. login and loginWithRemember
 * store the credentials and callback in fields before building the request, because
 * getRequestObject and both handlers read those fields. Because of this, one instance serves one
 * login at a time. Every failure ends in onLoginFailure, except an error with no response, which
 * is only logged.
 */
package unnamed;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends BaseRequest {

    private LoginCallback listener;
    private String email;
    private char[] password;
    /**
     * Only loginWithRemember sets this field. login leaves the earlier value, so a fresh instance
     * used through login keeps false.
     */
    private boolean rememberPassword;

    @Override
    public int getMethodType() {
        return 1;
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return error -> {
            // Connection-level and parse failures are reported as 408, the same code
            // handleResponse uses for an unsuccessful reply.
            if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof ServerError ||
                    error instanceof NetworkError || error instanceof ParseError) {
                if (listener != null) {
                    listener.onLoginFailure(408);
                }
            } else {
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    Logger.logError("SM-Detail", "Error Unknown");
                    return;
                }
                // The error body is read as JSON only when remember-password was requested. An
                // ErrorCode of 9 is reported as AppConfig.loginErrorCode and ends handling there.
                // Any other value, or an unparsable body, falls through to the status code.
                if (error.networkResponse.data != null && rememberPassword) {
                    try {
                        JSONObject responseObject = new JSONObject(new String(error.networkResponse.data));
                        if (responseObject.has("ErrorCode")) {
                            int errorCode = responseObject.getInt("ErrorCode");
                            if (errorCode == 9) {
                                listener.onLoginFailure(AppConfig.loginErrorCode);
                                return;
                            }

                        }
                    } catch (JSONException e) {
                        Logger.logError("SM-Detail", e.getMessage(), e);
                    }
                }
                // A 410 is passed on as is. Any other status, including 401 and 412, reaches the
                // callback unchanged, and codes other than 412 are also logged.
                if (error.networkResponse.statusCode == 410) {
                    if (listener != null) {
                        listener.onLoginFailure(410);
                    }
                } else {
                    if (error.networkResponse.statusCode != 412) {
                        Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - this should not happen ");
                    }
                    if (listener != null) {
                        listener.onLoginFailure(error.networkResponse.statusCode);
                    }
                }
            }
        };
    }

    @Override
    public JSONObject getRequestObject() {
        // The object exists before the puts, so if one of them throws, the error is logged and the
        // body is returned with only the fields already set.
        JSONObject postObject = null;
        try {
            postObject = new JSONObject();
            postObject.put("Email", email);
            postObject.put("Password", String.valueOf(password));
        } catch (JSONException ex) {
            Logger.logError("SM-Detail", ex.getMessage(), ex);
        }
        return postObject;
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return LoginManager.this::handleResponse;
    }

    @Override
    public String getUrl() {
        return PcmRequest.LOGIN.getUrl();
    }

    @Override
    public void handleResponse(JSONObject response) {
        // the body carries the session key, so it is not written to the log
        Logger.logJson("SM-Server", "Login response", "[omitted]");
        LoginJsonResponse loginResponse;
        try {
            loginResponse = new Gson().fromJson(response.toString(), LoginJsonResponse.class);
        } catch (JsonParseException e) {
            Logger.logError("SM-Detail", e.getMessage(), e);
            loginResponse = null;
        }
        // A false successful flag and a body Gson cannot map both report 408, so the caller cannot
        // tell them apart from a connection failure.
        if (loginResponse != null && loginResponse.successful) {
            UserRepository repository = new UserRepository();
            // The email is lowercased with Locale.ROOT for both lookup and storage, so MixedCase
            // and mixedcase find the same record. The request itself sent the email as typed.
            RespironicsUser user = repository.findByEmail(email.toLowerCase(Locale.ROOT));
            if (user == null) {
                user = repository.createUser();
                user.useremail = email.toLowerCase(Locale.ROOT);
                user.uuid = UUID.randomUUID().toString();
            }
            // The password, session key and key id are overwritten on every successful login.
            // saveUser runs before the callback, so the listener receives a user that is already
            // saved.
            user.password = String.valueOf(password);
            user.sessionKey = loginResponse.sessionKey;
            user.sessionKeyId = loginResponse.sessionKeyId;
            user.loggedIn = true;
            repository.saveUser(user);
            if (listener != null) {
                listener.onLoginSuccess(user);
            }
        } else if (listener != null) {
            listener.onLoginFailure(408);
        }
    }


    /**
     * The password array is kept by reference and read again on success, so changing the array
     * before the reply arrives changes the password that gets saved.
     */
    public void login(String email, char[] password, LoginCallback listener) {
        this.listener = listener;
        this.email = email;
        this.password = password;
        JsonRequest jsonRequest = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), getResponseListener(), getErrorListener());
        RequestQueue.getInstance().addRequest(jsonRequest);
    }

    /**
     * Works the same as login, but also records rememberPassword, which turns on the ErrorCode
     * check in the error handler.
     */
    public void loginWithRemember(String email, char[] password, LoginCallback listener, boolean rememberPassword) {
        this.listener = listener;
        this.email = email;
        this.password = password;
        this.rememberPassword = rememberPassword;
        JsonRequest jsonRequest = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), getResponseListener(), getErrorListener());
        RequestQueue.getInstance().addRequest(jsonRequest);
    }


}
