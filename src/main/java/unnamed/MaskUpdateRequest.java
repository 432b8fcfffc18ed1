/*
 * Sends a POST that updates the current user's mask type and model, and turns the reply into
 * listener callbacks. send stores the mask and listener in fields, then queues a JsonRequest built
 * from getMethodType, getUrl, getRequestObject and both listeners; those builders read the stored
 * fields, so send must set them first. On success the mask type is saved on the stored user and
 * onResult fires. On a first 401 the class logs in again as the stored user, with itself as the
 * LoginCallback, and onLoginSuccess resends.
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

public class MaskUpdateRequest extends BaseRequest implements LoginCallback {
    private MaskSetting mask;
    private StateListener listener;
    /**
     * Set only when a re-login succeeds and never reset, so any 401 after that resend goes to the
     * listener instead of starting another login.
     */
    private boolean reauthRetried;

    /**
     * With no stored user, only userRequestHandler runs and the listener is not told of the 401.
     */
    private void reauthentication() {
        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getCurrentUser();
        if (user != null)
            (new LoginManager()).login(user.useremail, user.password.toCharArray(), this);
        else userRequestHandler();
    }

    public void send(MaskSetting mask, StateListener listener) {
        this.mask = mask;
        this.listener = listener;
        // Rebuilt on each call, so the resend after re-login carries the same mask body again.
        JsonRequest patientRequest = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), getResponseListener(), getErrorListener());
        RequestQueue.getInstance().addRequest(patientRequest);
    }

    @Override
    public int getMethodType() {
        // POST
        return 1;
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return error -> {
            // connection-level failures are reported to the listener as a timeout
            if (error instanceof TimeoutError ||
                    error instanceof NoConnectionError || error instanceof ServerError ||
                    error instanceof NetworkError || error instanceof ParseError) {
                if (listener != null) {
                    listener.onState(408);
                }
                return;
            }

            // Only errors outside the five types above reach here; 410 is passed to the listener
            // unchanged.
            if (error.networkResponse.statusCode == 410) {
                if (listener != null) {
                    listener.onState(410);
                }
                return;
            }
            if (error.networkResponse.statusCode != 412) {
                Logger.logError("SM-Detail", ""
                        + "Http returned an error other than 401 or 412 - this should not happen ", new Exception[0]);
            }
            // A first 401 reports no state here. The listener hears from the resend or from
            // onLoginFailure.
            if (error.networkResponse.statusCode == 401 && !reauthRetried) {
                reauthentication();
                return;
            }
            // After logging out, the status still goes to the listener below.
            if (error.networkResponse.statusCode == AppConfig.seedA) {
                triggerLogout();
            }

            if (listener != null) {
                listener.onState(error.networkResponse.statusCode);
            }
        };
    }

    @Override
    public String getUrl() {
        return PcmRequest.UPDATE_MASK.getUrl();
    }

    @Override
    public JSONObject getRequestObject() {
        // On a JSONException the partly filled object is still returned and sent.
        JSONObject requestObject = null;
        try {
            requestObject = new JSONObject();
            requestObject.put("MaskType", mask.type.getValue());
            String maskType = mapMaskType(mask.model);
            requestObject.put("MaskModelNumber", maskType);

        } catch (JSONException e) {
            Logger.logError("SM-Detail", e.getMessage(),e);
        }
        return requestObject;
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return this::handleResponse;
    }

    @Override
    public void handleResponse(JSONObject response) {

        Logger.logJson("SM-Server", "Mask response", response.toString());
        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getCurrentUser();
        // Only the mask type is saved locally; the model goes to the server but not to the stored
        // user.
        user.setMask(mask.type);
        userRepository.saveUser(user);

        if (listener != null) {
            listener.onResult(mask);
        }

    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        reauthRetried = true;
        // Reuses the mask and listener kept from the first send.
        send(mask, listener);
    }

    @Override
    public void onLoginFailure(int errorCode) {
        if (listener != null) {
            listener.onState(errorCode);
        }
        userRequestHandler();
    }

    /**
     * The three mask-other ids match in any letter case, so Mask-Other-Nasal becomes generic; any
     * other string passes through unchanged.
     */
    private String mapMaskType(String maskType) {
        if (maskType.equalsIgnoreCase("mask-other-full-face") ||
                maskType.equalsIgnoreCase("mask-other-nasal") ||
                maskType.equalsIgnoreCase("mask-other-pillow")) {
            return "generic";
        }
        return maskType;
    }
}
