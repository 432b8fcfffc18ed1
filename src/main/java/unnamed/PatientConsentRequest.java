/*
 * Fetches the patient's consents, maps them onto local state and reports a navigation choice.
 * sendRequest queues a JsonRequest whose listeners are built from this instance. A success runs
 * handleResponse, which parses the body with Gson, applies the analytics consent and reduces the
 * Privacy and EULA flags to consentOption for onNavigateHome. An error disables analytics and asks
 * for a retry. The consent fields persist on the instance, so reusing it carries values over
 * between calls.
 */
package unnamed;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.utils.Logger;

import java.util.List;

import org.json.JSONObject;

public class PatientConsentRequest extends BaseRequest {

    private ConsentCallback callback;
    private int consentOption = 0;
    private boolean privacyAccepted = false;
    private boolean eulaAccepted = false;

    /**
     * The callback is stored before queuing so that both listeners can reach it; a second call
     * replaces it. The request is sent with a null body.
     */
    public void sendRequest(ConsentCallback callback) {
        this.callback = callback;
        final JsonRequest jsonRequest = new JsonRequest(getMethodType(), getUrl(), null, getResponseListener(), getErrorListener());
        RequestQueue.getInstance().addRequest(jsonRequest);
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        // Any network error turns analytics tagging off and leaves the Privacy and EULA flags as
        // they were.
        return error -> {
            applyConsent(false);
            if (callback != null)
                callback.onRetry();
        };
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return this::handleResponse;
    }

    @Override
    public JSONObject getRequestObject() {
        return null;
    }

    @Override
    public int getMethodType() {
        return 0;
    }

    @Override
    public String getUrl() {
        return PcmRequest.GET_PATIENT_CONSENT.getUrl();
    }

    @Override
    public void handleResponse(JSONObject jsonObject) {
        Logger.logDebug("SM-Server", "Pulling patient consent");
        // Without a stored user or a body, the flags keep their earlier values, which are false on
        // a fresh instance, so consentOption becomes 3.
        if (new UserRepository().getUser() != null && jsonObject != null) {
            Logger.logJson("SM-Server", "getPatientConsents response==>", jsonObject.toString());
            ConsentResponse aPatientConsentResponse = new Gson().fromJson(jsonObject.toString(), ConsentResponse.class);
            if (aPatientConsentResponse != null) {
                // Only the CookiesAnalytics entry drives tagging; Privacy and EULA just feed
                // consentOption.
                boolean consentByStatus = hasConsent("CookiesAnalytics", aPatientConsentResponse.getConsents());
                applyConsent(consentByStatus);
                privacyAccepted = hasConsent("Privacy", aPatientConsentResponse.getConsents());
                eulaAccepted = hasConsent("EULA", aPatientConsentResponse.getConsents());
            }
        }
        // Both flags false gives 3, EULA only gives 1, Privacy only gives 2. With both true no
        // branch runs, and the earlier value is kept, which is 0 on a fresh instance.
        if (!privacyAccepted && !eulaAccepted) {
            consentOption = 3;
        } else if (!privacyAccepted && eulaAccepted) {
            consentOption = 1;
        } else if (!eulaAccepted && privacyAccepted) {
            consentOption = 2;
        }
        if (callback != null) {
            callback.onNavigateHome(consentOption);
        }
    }

    /**
     * Uses the flag of the first item whose type matches exactly; a missing type counts as not
     * consented.
     */
    private boolean hasConsent(String consentKey, List<ConsentItem> consents) {
        for (ConsentItem item : consents) {
            if (consentKey.equals(item.getConsentType())) {
                return item.getConsented();
            }
        }
        return false;
    }

    /**
     * Writes the choice to preferences and to the tracker together, so the two stay in step.
     */
    private void applyConsent(boolean isAccepted) {
        new PreferencesStore(DreamMapperApp.getAppContext()).setAppTaggingStatus(isAccepted);
        (AnalyticsTracker.getInstance()).setEnabled(isAccepted);
    }
}
