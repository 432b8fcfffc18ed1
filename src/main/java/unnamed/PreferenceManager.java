/*
 * Fetches the user's contact preferences through the request queue and copies them into a static
 * ContactPreferences shared by all instances. setListener stores the callback and enqueues the
 * request; on success the JSON is parsed with Gson and the listener is told it is done, while most
 * failures reach onRequestFailed with a status code. A first 401 triggers one silent re-login
 * through LoginManager with this object as the login callback, and a successful login resends the
 * request.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.ContactPreferences;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class PreferenceManager extends BaseRequest implements LoginCallback {

    private RequestCallback listener;
    /**
     * Set only after a successful re-login and never cleared, so each instance re-logs in at most
     * once.
     */
    private boolean reauthRetried;
    /**
     * Static, so results written by any instance are seen by getContactPreferences.
     */
    private static ContactPreferences contactPreferences = new ContactPreferences();

    /**
     * The listener is stored before the request is enqueued so the response and error callbacks
     * can reach it; each call sends another request.
     */
    public void setListener(RequestCallback listener) {
        this.listener = listener;
        // region - Building contact preference request
        JsonRequest contactPreferenceRequest = new JsonRequest(
                getMethodType(),
                getUrl(),
                getRequestObject(),
                getResponseListener(),
                getErrorListener());
        RequestQueue.getInstance().addRequest(contactPreferenceRequest);
        // endregion
    }

    @Override
    public int getMethodType() {
       return 0;
    }

    @Override
    public JSONObject getRequestObject() {
        return null;
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return error -> {
            // Transport, server and parse failures are all reported as 408 without looking at the
            // response.
            if(error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof ServerError
                    || error instanceof NetworkError || error instanceof ParseError) {
                if(listener!=null)
                    listener.onRequestFailed(408);
            }
            else {
                boolean isAuthFailure = error instanceof AuthFailureError;
                NetworkResponse errorResponse = error.networkResponse;
                // With no response there is no status code to act on, and the listener is not
                // called.
                if (errorResponse == null) {
                    Logger.logError("SM-Detail", "Error Unknown", new Exception[0]);
                    return;
                }

                if (errorResponse.statusCode == 410) {
                    if(listener!=null)
                        listener.onRequestFailed(410);
                    return;
                }

                // Any status other than 410 and 412, including 401, is logged before the checks
                // below.
                if (errorResponse.statusCode != 412) {
                    Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - this should not happen ", new Exception[0]);
                }

                // On 401 the listener hears nothing yet; the outcome arrives through
                // onLoginSuccess or onLoginFailure.
                if (error.networkResponse.statusCode == 401 && !reauthRetried) {
                    reauthentication();
                    return;
                }

                // A status equal to AppConfig.seedA logs the user out and still reaches the
                // listener.
                if (error.networkResponse.statusCode == (AppConfig.seedA)) {
                    triggerLogout();
                }
                if(listener!=null)
                    listener.onRequestFailed(error.networkResponse.statusCode);
            }

        };
    }


    /**
     * Uses the stored user's email and password; with no stored user, userRequestHandler is called
     * and no login is attempted.
     */
    private void reauthentication() {

        UserRepository respironicsUserRepository = new UserRepository();
        RespironicsUser user = respironicsUserRepository.getUser();

        if (null != user) {
            LoginManager loginManager = new LoginManager();
            loginManager.login(user.useremail, user.password.toCharArray(), this);
        } else
            userRequestHandler();
    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        // The flag is set before resending so a second 401 goes to the listener instead of
        // looping.
        reauthRetried = true;
        setListener(listener);
    }

    @Override
    public void onLoginFailure(int i) {
        if(listener!=null)
            listener.onRequestFailed(i);
        // The listener hears the login failure code before userRequestHandler runs.
        userRequestHandler();
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return this::handleResponse;
    }

    @Override
    public void handleResponse(JSONObject object) {
        Logger.logDebug("SM-Server", "Pulling Contact Preferences");
        Logger.logJson("SM-Server", "Contact Preferences response", object.toString());
        Gson gson = new Gson();
        // Gson maps the JSON text onto ContactPreferencesResponse fields; if it yields null, the
        // stored preferences stay as they were but onRequestDone is still called.
        ContactPreferencesResponse response = gson.fromJson(object.toString(), ContactPreferencesResponse.class);
        if (response != null) {
            contactPreferences.setContactByEmail(response.contactByEmail);
            contactPreferences.setContactByText(response.contactByText);
            contactPreferences.setContactPreferenceEmail(response.contactPreferenceEmail);
            contactPreferences.setContactPreferenceMobileNumber(response.contactPreferenceMobileNumber);
            contactPreferences.setContactPreferenceCarrierGuid(response.contactPreferenceCarrierGuid);
            contactPreferences.setContactPreferenceUserGuid(response.contactPreferenceUserGuid);
        }
        if(listener!=null)
            listener.onRequestDone();

    }

    @Override
    public String getUrl() {
        return PcmRequest.GET_CONTACT_PREFERENCES.getUrl();
    }

    public static ContactPreferences getContactPreferences() {
        // The carrier map is rebuilt and replaced on every call.
        contactPreferences.setPhoneCarrierHashMap(buildCarrierGuidMap());
        return contactPreferences;
    }

    private static LinkedHashMap<String, String> buildCarrierGuidMap() {
        // LinkedHashMap keeps the four carriers in insertion order, mapping each display name to
        // its identifier string.
        LinkedHashMap<String, String> carriersMap = new LinkedHashMap<>();
        carriersMap.put("AT&T", "A2EBB8CD-5BC8-460A-8CA9-B4A59D1BDE30");
        carriersMap.put("Sprint", "0369003E-4B0D-4C74-BEBD-5C294DD3AD20");
        carriersMap.put("T-Mobile", "2AD05E0F-A9E5-4ED3-83F8-357AF990F3A6");
        carriersMap.put("Verizon", "F7FF3ABC-4467-4CD2-A744-023C7A1C3883");
        return carriersMap;
    }

}
