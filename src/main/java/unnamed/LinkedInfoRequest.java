/*
 * Requests the GET_LINKED_INFO URL for the patient GUID held in contact preferences, and keeps the
 * stored user's isHcpAvailable flag in step with the answer. start keeps the listener and queues a
 * JsonRequest whose callbacks are handleResponse and the lambda from getErrorListener. A success
 * parses a CareResponse and then calls onSuccess, while errors map to onFailure codes, with 408
 * for transport and parse failures. A first 401 instead logs in again with the stored credentials;
 * onLoginSuccess reruns start with the same listener, and reauthRetried stops any second retry.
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

import org.json.JSONObject;

public  class LinkedInfoRequest extends BaseRequest implements LoginCallback {
  private ResponseListener listener;
  /**
   * Set once a re-login succeeds and never cleared, so any later 401 on this instance goes
   * straight to the listener.
   */
  private boolean reauthRetried;

  private void reauthentication() {
    RespironicsUser user = new UserRepository().getUser();
    if(user != null) {
      // The stored password string is passed as a char array, and this object receives the login
      // callbacks.
      new LoginManager().login(user.useremail,user.password.toCharArray(),this);
    } else {
      userRequestHandler();
     }
  }

  public void start(ResponseListener listener) {
    this.listener = listener;

    JsonRequest request = new JsonRequest(getMethodType(), getUrl(), "ApplicationKey",
            "YOUR_APPLICATION_KEY", getRequestObject(),
            getResponseListener(), getErrorListener());
    RequestQueue.getInstance().addRequest(request);
  }

  @Override
  public int getMethodType() {
    // Volley's Request.Method uses 0 for GET.
    return 0;
  }

  @Override
  public JSONObject getRequestObject() {
    return null;
  }

  @Override
  public String getUrl() {
    ContactPreferences preferences = PreferenceManager.getContactPreferences();
    // The result is the endpoint URL followed by
    // &patientGuid=<guid>&includeRegistration=false&includeCompanyName=false. If
    // getContactPreferences returns null, this line throws NullPointerException.
    return PcmRequest.GET_LINKED_INFO.getUrl()
            + "&patientGuid="
            + preferences.getContactPreferenceUserGuid()
            + "&includeRegistration=false&includeCompanyName=false";
  }

  @Override
  public Response.ErrorListener getErrorListener() {
    return error -> {
      if (error != null) {
        NetworkResponse res = error.networkResponse;
        // A 404 clears the stored isHcpAvailable flag but does not return, so the checks below
        // still pick the code that is reported.
        if ((res != null) && (res.statusCode == 404)) {
          UserRepository userRepository = new UserRepository();
          RespironicsUser user = userRepository.getUser();
          if (user != null) {
            user.isHcpAvailable = false;
            userRepository.saveUser(user);
          }
        }
      }
      // These types report 408 whatever the HTTP status, so a 404 arriving as one of them ends as
      // 408 after the flag update above.
      if ((error instanceof TimeoutError) || (error instanceof NoConnectionError) || (error instanceof ServerError)
        || (error instanceof NetworkError) || (error instanceof ParseError)) {
        if (listener != null) {
          listener.onFailure(408);
        }
        return;
      }
      boolean isAuthError = (error instanceof AuthFailureError);
      // Also catches a null error, because instanceof is false for null.
      if ((error == null) || (error.networkResponse == null)) {
        if (listener != null) {
          listener.onFailure(408);
        }
        return;
      }
      int statusCode = error.networkResponse.statusCode;
      // A 410 is passed through unchanged, without the login or logout handling below.
      if (statusCode == 410) {
        if (listener != null) {
          listener.onFailure(410);
        }
        return;
      }
      // Logged for every status except 412, 401 included.
      if (statusCode != 412) {
        Logger.logError("SM-Detail",
          "Http returned an error other than 401 or 412 - this should not happen ", new Exception[0]);
      }
      statusCode = error.networkResponse.statusCode;
      // A 401 is not reported to the listener unless the re-login fails or the repeated request
      // gets another 401.
      if ((statusCode == 401) && !reauthRetried) {
        reauthentication();
      } else {
        // A status equal to AppConfig.seedA also calls triggerLogout before the listener gets the
        // code; a 401 after the retry is reported as 401.
        if (statusCode == AppConfig.seedA) {
          triggerLogout();
        }
        if (listener != null) {
          listener.onFailure(error.networkResponse.statusCode);
        }
      }
    };
  }

  @Override
  public Response.Listener<JSONObject> getResponseListener() {
    return this::handleResponse;
  }

  @Override
  public void handleResponse(JSONObject response) {
    Logger.logDebug("SM-Server", "Send selected language to server.");
    UserRepository repo = new UserRepository();
    RespironicsUser user = repo.getUser();
    if (user != null) {
      Logger.logJson("SM-Server", "Care response", response.toString());
      CareResponse careResponse = new CareResponse();
      Gson gson = new Gson();
      careResponse = gson.fromJson(response.toString(), CareResponse.class);
      // HCP counts as available only when status is 1 and hcpCount is nonzero.
      user.isHcpAvailable = (careResponse.status == 1) && (Integer.valueOf(careResponse.hcpCount).intValue() != 0);
      repo.saveUser(user);
    }
    // onSuccess fires even when no user is stored and nothing was parsed.
    if (listener != null) {
      listener.onSuccess();
    }
  }

  @Override
  public void onLoginSuccess(RespironicsUser user) {
    // The retry is marked before restarting, so a repeated 401 is reported instead of starting
    // another login.
    reauthRetried = true;
    start(listener);
  }

  @Override
  public void onLoginFailure(int responseCode) {
    // Reports the login's own response code, not the original 401.
    if (listener != null) {
      listener.onFailure(responseCode);
    }
    userRequestHandler();
  }
}
