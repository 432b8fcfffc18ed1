/*
 * Reads the consent list with a bodiless GET, scans it for the data-sharing entry and reports true
 * or false to the PullListener. Errors go to the listener's onFailure. The exception is a first
 * 401 with stored credentials: that starts a login with this object as the callback, and on
 * success start runs again with the same listener.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls the patient's consents from the server and tells the listener whether the Bluetooth
 * data-sharing consent ("DMToEADataSharing") is given; on 401 it logs in again and pulls once
 * more.
 */
public class DataSharingConsentRequest extends BaseRequest implements LoginCallback {

    /**
     * Hears the pulled data-sharing consent, or that it could not be read.
     */
    public interface PullListener {

        void setInteractive(boolean consented);

        void onFailure();
    }

    private PullListener listener;

    /**
     * Set before the login starts, so any further 401 after a retry goes straight to onFailure.
     */
    private boolean reauthRetried;

    public void start(PullListener listener) {
        // Kept in a field so onLoginSuccess can resend with the same listener.
        this.listener = listener;
        RequestQueue.getInstance().addRequest(new JsonRequest(getMethodType(), getUrl(), getRequestObject(),
                getResponseListener(), getErrorListener()));
    }

    @Override
    public int getMethodType() {
        return Request.Method.GET;
    }

    @Override
    public String getUrl() {
        return PcmRequest.GET_PATIENT_CONSENT.getUrl();
    }

    @Override
    public JSONObject getRequestObject() {
        return null;
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return this::handleResponse;
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return error -> {
            if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                    && !reauthRetried) {
                RespironicsUser user = new UserRepository().getUser();
                if (user != null && user.useremail != null && user.password != null) {
                    reauthRetried = true;
                    new LoginManager().login(user.useremail, user.password.toCharArray(), this);
                    return;
                }
                // With no usable stored credentials, userRequestHandler runs and the code falls
                // through, so the listener also gets onFailure.
                userRequestHandler();
            }
            if (listener != null) {
                listener.onFailure();
            }
        };
    }

    /**
     * A consent missing from the reply counts as not given.
     */
    @Override
    public void handleResponse(JSONObject response) {
        Logger.logJson("SM-Server", "Patient consents", response.toString());
        boolean consented = false;
        JSONArray consents = response.optJSONArray("Consents");
        // A missing Consents array skips the loop and gives false; the first matching entry wins,
        // and a missing IsConsented reads as false.
        for (int i = 0; consents != null && i < consents.length(); i++) {
            JSONObject consent = consents.optJSONObject(i);
            if (consent != null && "DMToEADataSharing".equals(consent.optString("ConsentType"))) {
                consented = consent.optBoolean("IsConsented");
                break;
            }
        }
        if (listener != null) {
            listener.setInteractive(consented);
        }
    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        // Resends on this same object, so reauthRetried stays true for the second attempt.
        start(listener);
    }

    @Override
    public void onLoginFailure(int error) {
        if (listener != null) {
            listener.onFailure();
        }
        // The listener hears the failure before userRequestHandler runs.
        userRequestHandler();
    }
}
