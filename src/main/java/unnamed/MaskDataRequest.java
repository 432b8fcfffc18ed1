/*
 * Sends a bodiless GET for the patient's country and passes the CountryCode string to
 * MaskDataListener. The error listener sorts failures into listener codes: transport-type Volley
 * errors and missing responses become 408, and 410 passes through. A first 401 starts a login with
 * this object as the callback, and onLoginSuccess then sets reauthRetried and reloads with the
 * same listener.
 */
package unnamed;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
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

import org.json.JSONObject;

/**
 * Fetches the patient's country (GET_PATIENT_COUNTRY, reply {"CountryCode": "US"}), which decides
 * the mask types offered in the first-night flow. A 401 triggers a login with the stored
 * credentials, and on success the request is sent again.
 */
public class MaskDataRequest extends BaseRequest implements LoginCallback {
    private MaskDataListener listener;
    /**
     * Set only after a successful login, so a 401 on the reload takes the else branch and reaches
     * the listener as 401.
     */
    private boolean reauthRetried;

    /**
     * With no stored user there is nothing to log in with, so userRequestHandler runs instead.
     */
    private void reauthentication() {
        RespironicsUser user = new UserRepository().getUser();
        // This object is the login callback, so the outcome comes back to onLoginSuccess or
        // onLoginFailure below.
        if (user != null) {
            (new LoginManager()).login(user.useremail, user.password.toCharArray(), this);
        } else {
            this.userRequestHandler();
        }
    }

    public void load(MaskDataListener listener) {
        // Stored so the reload after a login reaches the same listener.
        this.listener = listener;
        JsonRequest request = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), getResponseListener(), getErrorListener());
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public int getMethodType() {
        // Method code 0, the value Volley uses for GET. There is no request body.
        return 0;
    }

    @Override
    public String getUrl() {
        return PcmRequest.GET_PATIENT_COUNTRY.getUrl();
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
        return volleyError -> {
            // Transport, server and parse failures all reach the listener as 408.
            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || volleyError instanceof ServerError || volleyError instanceof NetworkError || volleyError instanceof ParseError) {
                if (listener != null) {
                    listener.onRequestError(408);
                }
                return;
            }
            // Any other VolleyError without a network response is also reported as 408.
            if (volleyError.networkResponse == null) {
                Logger.logError("SM-Detail", "Error Unknown", new Exception[0]);
                if (listener != null) {
                    listener.onRequestError(408);
                }
                return;
            }
            int status = volleyError.networkResponse.statusCode;
            // 410 is passed on as-is and skips the 401 and seedA handling below.
            if (status == 410) {
                if (listener != null) {
                    listener.onRequestError(410);
                }
                return;
            }
            // The error is logged for every status except 412, including 401 and seedA.
            if (status != 412) {
                Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - this should not happen ", new Exception[0]);
            }
            // A 401 is not passed to the listener. It hears only the outcome of the retry, or the
            // login error code.
            if (status == 401 && !reauthRetried) {
                reauthentication();
            } else {
                // Logout happens before the listener receives the code.
                if (status == AppConfig.seedA) {
                    triggerLogout();
                }
                // Example: a 412 is not logged and reaches the listener as 412; a 500 is logged
                // and then delivered as 500.
                if (listener != null) {
                    listener.onRequestError(status);
                }
            }
        };
    }

    @Override
    public void handleResponse(JSONObject response) {
        Logger.logJson("SM-Server", "Patient country response", response.toString());
        // A missing or JSON-null CountryCode is passed on as null (optString would give "null").
        String countryCode = response.isNull("CountryCode") ? null : response.optString("CountryCode");
        if (listener != null) {
            listener.onDataLoaded(countryCode);
        }
    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        reauthRetried = true;
        // The same listener is reused, and the retry builds a new JsonRequest with fresh listeners
        // from this object.
        load(listener);
    }

    @Override
    public void onLoginFailure(int errorCode) {
        if (listener != null) {
            // The login error code reaches the listener before userRequestHandler runs.
            listener.onRequestError(errorCode);
        }
        userRequestHandler();
    }
}
