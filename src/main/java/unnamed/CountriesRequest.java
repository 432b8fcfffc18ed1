/*
 * Fetches the country list and passes it to a CountryListCallback, logging in again once when the
 * server answers 401. sendRequest stores the callback and queues a JsonRequest built from this
 * object's method, URL, body and listeners. A success goes to handleResponse, which parses the
 * body with Gson. Every call to the callback is guarded against a null listener.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.Response;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;

import org.json.JSONObject;

public class CountriesRequest extends BaseRequest implements LoginCallback {

  private CountryListCallback listener;
  /**
   * Set only by onLoginSuccess and never cleared, so after one successful re-login this instance
   * sends later 401s to the callback.
   */
  private boolean reauthRetried;

  public void sendRequest(CountryListCallback listener) {
    this.listener = listener;
    JsonRequest countryRequest = new JsonRequest(getMethodType(),
        getUrl(), getRequestObject(), getResponseListener(), getErrorListener());
    RequestQueue.getInstance().addRequest(countryRequest);
  }

  /**
   * With a stored user, logs in with this object as callback, so the outcome lands in
   * onLoginSuccess or onLoginFailure; otherwise userRequestHandler runs and the country callback
   * is not called.
   */
  private void reauthentication() {
    RespironicsUser user = new UserRepository().getUser();
    if (user != null) {
      LoginManager loginService = new LoginManager();
      loginService.login(user.useremail, user.password.toCharArray(), this);

    } else {
      userRequestHandler();
    }
  }

  @Override
  public Response.ErrorListener getErrorListener() {
    return error -> {
      // Timeout, connection, network, server and parse errors all reach the callback as 408,
      // whatever status they carry.
      if (error instanceof TimeoutError || error instanceof NoConnectionError ||
          error instanceof ServerError || error instanceof NetworkError ||
          error instanceof ParseError) {
        if (listener != null) {
          listener.onCountryListFailed(408);
        }
        return;
      }
      boolean authFailure = error instanceof AuthFailureError;
      // Any statusCode other than 410 and 412, 401 included, is logged before being handled
      // below.
      if (error.networkResponse.statusCode == 410) {
        // A 410 is reported as-is and skips the logging, re-login and logout steps below.
        if (listener != null) {
          listener.onCountryListFailed(410);
        }
        return;
      } else if (error.networkResponse.statusCode != 412) {
        Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - this should not happen ");
      }

      // Once reauthRetried is set, a 401 falls through to the callback like any other status.
      if (error.networkResponse.statusCode == 401 && !reauthRetried) {
        reauthentication();
      } else {
        // A status equal to AppConfig.seedA logs out first, and the callback still receives that
        // status.
        if (error.networkResponse.statusCode == AppConfig.seedA) {
          triggerLogout();
        }
        if (listener != null) {
          listener.onCountryListFailed(error.networkResponse.statusCode);
        }
      }

    };
  }

  @Override
  public Response.Listener<JSONObject> getResponseListener() {
    return response -> handleResponse(response);
  }

  @Override
  public String getUrl() {
    PcmRequest apiName = PcmRequest.GET_COUNTRIES;
    return apiName.getUrl();
  }

  @Override
  public void handleResponse(JSONObject response) {
    Logger.logDebug("SM-Server", "Pulling Countries");
    Logger.logJson("SM-Server", "Countries response", response.toString());
    com.google.gson.Gson gson = new com.google.gson.Gson();
    // A fresh Gson parses each response, and the listener gets countryResponse.countries as
    // parsed.
    CountryResponse countryResponse = gson.fromJson(response.toString(), CountryResponse.class);
    if (listener != null) {
      listener.onCountryListReceived(countryResponse.countries);
    }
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
  public void onLoginSuccess(RespironicsUser user) {
    // Set before resending so that a second 401 on the resent request cannot loop back into login.
    reauthRetried = true;
    sendRequest(listener);
  }

  @Override
  public void onLoginFailure(int errorCode) {
    // The callback receives the login error code here rather than an HTTP status.
    if (listener != null) {
      listener.onCountryListFailed(errorCode);
    }
    userRequestHandler();
  }
}
