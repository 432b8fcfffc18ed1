/*
 * Posts one consent as a JSON body with ConsentType and IsConsented, built from the fields set in
 * send, and reports success or a status code to the ConnectionListener. A first 401 with stored
 * credentials logs in with this object as the callback. On success, onLoginSuccess marks the retry
 * and resends the same values.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one of the patient's consents (such as "Bluetooth" or "DMToEADataSharing") and whether it
 * was given to the server; on 401 it logs in again and sends it once more.
 */
public class SerialRequest extends BaseRequest implements LoginCallback {

    private ConnectionListener listener;
    private boolean reauthRetried;
    private String consentType;
    /**
     * Kept in fields so getRequestObject and the resend after a login build the same body.
     */
    private boolean consented;

    public void send(ConnectionListener listener, String consentType, boolean consented) {
        this.listener = listener;
        this.consentType = consentType;
        this.consented = consented;
        RequestQueue.getInstance().addRequest(new JsonRequest(getMethodType(), getUrl(), getRequestObject(),
                getResponseListener(), getErrorListener()));
    }

    @Override
    public int getMethodType() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        // The same URL is used whatever consentType is given, so only the body tells the consents
        // apart.
        return PcmRequest.SET_BLUETOOTH_CONSENT.getUrl();
    }

    @Override
    public JSONObject getRequestObject() {
        JSONObject consent = new JSONObject();
        try {
            consent.put("ConsentType", consentType);
            consent.put("IsConsented", consented);
        } catch (JSONException e) {
            Logger.logError("SM-Detail", e.getMessage(), e);
        }
        return consent;
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return this::handleResponse;
    }

    /**
     * Failures without a reply from the server reach the listener as 408.
     */
    @Override
    public Response.ErrorListener getErrorListener() {
        return error -> {
            // Example: a 401 reply gives 401, and a timeout with no response gives
            // HTTP_CLIENT_TIMEOUT, 408.
            int status = error.networkResponse != null ? error.networkResponse.statusCode : HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED && !reauthRetried) {
                RespironicsUser user = new UserRepository().getUser();
                if (user != null && user.useremail != null && user.password != null) {
                    new LoginManager().login(user.useremail, user.password.toCharArray(), this);
                    return;
                }
                // Without stored credentials, userRequestHandler runs and the code falls through,
                // so the listener also gets onError(401).
                userRequestHandler();
            }
            if (listener != null) {
                listener.onError(status);
            }
        };
    }

    @Override
    public void handleResponse(JSONObject response) {
        Logger.logDebug("SM-Server", "Consent " + consentType + " saved as " + consented);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        // Marked only after a successful login, so a second 401 on the resend reaches the listener
        // instead of starting another login.
        reauthRetried = true;
        send(listener, consentType, consented);
    }

    @Override
    public void onLoginFailure(int error) {
        if (listener != null) {
            // The listener receives the login's error code, not the original 401.
            listener.onError(error);
        }
        userRequestHandler();
    }
}
