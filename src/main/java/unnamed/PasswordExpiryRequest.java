/*
 * Sends the user's GUID and a password expiration duration to the server and reports success or
 * failure to a PasswordExpiryListener. send stores the listener and the extendedExpiry flag before
 * building the request, because getRequestObject reads that flag while the JsonRequest is
 * constructed. Every error path that notifies the listener reports 408, whatever the real status;
 * a 401 notifies no one, and the LoginCallback methods do nothing, so no re-login happens here.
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

public class PasswordExpiryRequest extends BaseRequest implements LoginCallback {

    private String tag = PasswordExpiryRequest.class.getSimpleName();
    private PasswordExpiryListener listener;
    private boolean extendedExpiry;

    @Override
    public int getMethodType() {
        return 1;
    }

    @Override
    public String getUrl() {
        return PcmRequest.PASSWORD_EXPIRY_URL.getUrl();
    }

    @Override
    public JSONObject getRequestObject() {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("UserGuid", PreferenceManager.getContactPreferences().
                    getContactPreferenceUserGuid());
            // Extended expiry sends 90, otherwise 0.
            requestObject.put("PasswordExpirationDuration", extendedExpiry ? 90 : 0);
            Logger.logDebug(tag, "getRequestObject() called===>" + requestObject.toString());
        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned, possibly missing one
            // or both fields.
            Logger.logError(tag, e.getMessage(), e);
        }
        return requestObject;
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return this::handleResponse;
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return (volleyError) -> {

            // Network, timeout, server and parse failures end here with 408.
            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || volleyError instanceof ServerError || volleyError instanceof NetworkError || volleyError instanceof ParseError) {
                if (listener != null) {
                    listener.onError(408);
                }
                return;
            }

            // A 410 is reported as 408 as well.
            if (volleyError.networkResponse.statusCode == 410) {
                if (listener != null) {
                    listener.onError(408);
                }
                return;
            }

            if (volleyError.networkResponse.statusCode != 412) {
                Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - this should not happen ", new Exception[0]);
            }

            // A 401 returns without calling the listener, so the caller gets no callback for it.
            if (volleyError.networkResponse.statusCode == 401)
                return;

            // A 412 is reported as 408 and skips the logout check below.
            if (volleyError.networkResponse.statusCode == 412) {

                if (listener != null) {
                    listener.onError(408);
                }
                return;
            }

            // Any other status equal to AppConfig.seedA logs the user out; every status reaching
            // this point is then reported as 408.
            if (volleyError.networkResponse.statusCode == AppConfig.seedA) {
                triggerLogout();
            }
            if (listener != null) {
                listener.onError(408);
            }


        };
    }

    @Override
    public void handleResponse(JSONObject jsonObject) {
        Logger.logDebug(tag, "handleResponse() called with: jsonObject = [" + jsonObject +
                "]");
        // The response body is only logged; any successful response counts as success.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void send(PasswordExpiryListener listener, boolean extendedExpiry) {
        this.listener = listener;
        // Must be set before getRequestObject runs in the next statement, which reads it.
        this.extendedExpiry = extendedExpiry;
        JsonRequest request = new JsonRequest(getMethodType(), getUrl(),
                getRequestObject(), getResponseListener(), getErrorListener());
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
    }

    @Override
    public void onLoginFailure(int errorCode) {
    }
}
