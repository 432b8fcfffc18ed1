/*
 * Saves the chosen country code for the patient on the server and reports the outcome to a
 * CountrySaveCallback. send stores the code and listener first, because getRequestObject reads
 * countryCode while the request is built. A 401 causes one re-login with the stored user's
 * credentials; onLoginSuccess resends through send, and onLoginFailure reports the login error and
 * calls userRequestHandler. reauthRetried is never cleared, so after one retry every later 401 on
 * this instance reaches the listener.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SetPatientCountryRequest extends BaseRequest implements LoginCallback {

    private CountrySaveCallback listener;
    private boolean reauthRetried;
    private String countryCode;

    private void reauthentication() {
        RespironicsUser user = new UserRepository().getUser();
        if (user != null) {
            (new LoginManager()).login(
                    user.useremail,
                    user.password.toCharArray(),
                    this);
        } else {
            // With no saved user no login is tried, and userRequestHandler is called instead.
            userRequestHandler();
        }
    }

    public void send(String countryCode, CountrySaveCallback listener) {
        this.listener = listener;
        // Must be set before getRequestObject runs below, which reads it.
        this.countryCode = countryCode;

        JsonRequest request = new JsonRequest(getMethodType(), getUrl(),
                getRequestObject(), getResponseListener(), getErrorListener());

        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public int getMethodType() {
        return 1;
    }

    @Override
    public String getUrl() {
        return PcmRequest.SET_PATIENT_COUNTRY.getUrl();
    }

    @Override
    public JSONObject getRequestObject() {
        JSONObject requestObject;
        try {
            requestObject = new JSONObject().put("CountryCode", countryCode);
        } catch (JSONException e) {
            // If the put fails, the request goes out with a null body.
            requestObject = null;
        }
        return requestObject;
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return this::handleResponse;
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return volleyError -> {

            // Transport, server and parse failures report 408 whatever the status.
            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || volleyError instanceof ServerError || volleyError instanceof NetworkError || volleyError instanceof ParseError) {
                if (listener != null) {
                    listener.onCountrySaveFailed(408);
                }
            } else {
                // A 410 goes straight to the listener and skips both logout and retry.
                if (volleyError.networkResponse.statusCode == 410) {
                    if (listener != null) {
                        listener.onCountrySaveFailed(410);
                    }
                    return;
                }

                if (volleyError.networkResponse.statusCode != 412) {
                    Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - this should not happen ", new Exception[0]);
                }

                // The first 401 starts a re-login; a 401 after the retry, or any other status,
                // falls to the branch below.
                if (volleyError.networkResponse.statusCode == 401 && !reauthRetried) {
                    reauthentication();
                } else {
                    // A status equal to AppConfig.seedA logs out before the listener receives that
                    // status.
                    if (volleyError.networkResponse.statusCode == AppConfig.seedA) {
                        triggerLogout();
                    }
                    if (listener != null) {
                        listener.onCountrySaveFailed(volleyError.networkResponse.statusCode);
                    }
                }

            }

        };
    }

    @Override
    public void handleResponse(JSONObject jsonObject) {
        // The body is not read; any successful response counts as saved.
        Logger.logDebug("SM-Server", "Selected country sent to server.");
        if (listener != null) {
            listener.onCountrySaved();
        }
    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        // Resends with the same code and listener. Another 401 reaches the listener.
        reauthRetried = true;
        send(countryCode, listener);
    }

    @Override
    public void onLoginFailure(int errorCode) {
        if (listener != null) {
            listener.onCountrySaveFailed(errorCode);
        }
        userRequestHandler();
    }
}
