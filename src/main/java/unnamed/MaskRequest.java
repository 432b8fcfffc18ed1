/*
 * Fetches the user's mask over a queued JSON request, stores the parsed mask type on the saved
 * user and reports the mask or an error to a MaskListener. send records the listener and queues a
 * request built from getMethodType, getUrl, getRequestObject and the two listener getters. On a
 * 401 the error listener logs in again with the stored credentials, and onLoginSuccess sets
 * reauthRetried and resends. reauthRetried is never cleared, so once a retry has happened any
 * later 401 on this instance goes to the listener.
 */
package unnamed;

import com.google.gson.Gson;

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

public class MaskRequest extends BaseRequest implements LoginCallback {
    private MaskListener listener;
    private boolean reauthRetried;

    private void reauthentication() {
        RespironicsUser user = new UserRepository().getUser();
        if (user != null) {
            (new LoginManager()).login(user.useremail, user.password.toCharArray(), this);
        } else {
            // With no saved user there are no credentials to retry with, so userRequestHandler is
            // called instead.
            this.userRequestHandler();
        }
    }

    public void send(MaskListener serialListener) {
        this.listener = serialListener;
        JsonRequest request = new JsonRequest(this.getMethodType(), this.getUrl(), this.getRequestObject(), this.getResponseListener(), this.getErrorListener());
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public int getMethodType() {
        return 0;
    }

    @Override
    public String getUrl() {
        return PcmRequest.GET_MASK.getUrl();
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
        return (volleyError) -> {
            // Transport, server and parse failures are all reported to the listener as 408,
            // whatever the HTTP status.
            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || volleyError instanceof ServerError || volleyError instanceof NetworkError || volleyError instanceof ParseError) {
                if (this.listener != null) {
                    this.listener.onError(408);
                }

            } else {
                // Without a response there is no status code to inspect, so the error is only
                // logged and the listener is not called.
                if (volleyError.networkResponse == null) {
                    Logger.logError("SM-Detail", "Error Unknown", new Exception[0]);
                    return;
                }

                if (volleyError.networkResponse.statusCode == 410) {
                    if (this.listener != null) {
                        this.listener.onError(410);
                    }

                    return;
                }

                if (volleyError.networkResponse.statusCode != 412) {
                    Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - this should not happen ", new Exception[0]);
                }

                // Only the first 401 starts a re-login; once reauthRetried is set, a 401 falls to
                // the branch below and reaches the listener.
                if (volleyError.networkResponse.statusCode == 401 && !this.reauthRetried) {
                    this.reauthentication();
                } else {
                    // A status equal to AppConfig.seedA also triggers logout before the listener
                    // is told.
                    if (volleyError.networkResponse.statusCode == AppConfig.seedA) {
                        this.triggerLogout();
                    }

                    if (this.listener != null) {
                        this.listener.onError(volleyError.networkResponse.statusCode);
                    }
                }
            }

        };
    }

    @Override
    public void handleResponse(JSONObject response) {
        Logger.logJson("SM-Server", "Mask response", response.toString());
        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();
        Gson gson = new Gson();
        // Gson maps the raw JSON onto MaskResponse and Mask.from turns that into a Mask, which may
        // be null.
        MaskResponse maskResponse = gson.fromJson(response.toString(), MaskResponse.class);
        Mask mask = Mask.from(maskResponse);
        if (user != null) {
            // The saved user's mask is overwritten even when no mask was built, which sets it to
            // null.
            user.setMask(mask != null ? mask.type : null);
            userRepository.saveUser(user);
        }

        // With a mask the listener gets it; with no mask and a null data field it gets null; with
        // data present but no mask built, the listener is not called.
        if (mask != null) {
            if (this.listener != null) {
                this.listener.onMaskReceived(mask);
            }
        } else if (maskResponse.data == null) {
            Logger.logDebug("SM-Server", "Got null mask");
            if (this.listener != null) {
                this.listener.onMaskReceived(null);
            }
        }

    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        // The same listener is reused. Another 401 reaches the listener.
        this.reauthRetried = true;
        this.send(this.listener);
    }

    @Override
    public void onLoginFailure(int errorCode) {
        // A failed re-login reports the login error code, then hands off to userRequestHandler.
        if (this.listener != null) {
            this.listener.onError(errorCode);
        }

        this.userRequestHandler();
    }
}
