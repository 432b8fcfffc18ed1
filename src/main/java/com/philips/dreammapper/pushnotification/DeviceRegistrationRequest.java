/*
 * Sends one POST to the PCM registration URL that subscribes or unsubscribes a push registration
 * code, and reports the result to an optional RegistrationListener. startRegistration stores the
 * info and the listener, which getRequestObject and both Volley listeners read later, so it must
 * run first. A first 401 starts a login with the stored user. onLoginSuccess then sets
 * reauthRetried and resends the same request, while a failed or impossible login goes to
 * userRequestHandler.
 */
package com.philips.dreammapper.pushnotification;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginCallback;
import unnamed.LoginManager;
import unnamed.UserRepository;

public class DeviceRegistrationRequest extends BaseRequest implements LoginCallback {
	private RegistrationInfo registrationInfo;
	private RegistrationListener listener;
	/**
	 * Once true, a 401 skips reauthentication and falls to the final else branch, so each object
	 * re-logs in at most once.
	 */
	private boolean reauthRetried;


	/**
	 * With no stored user, no login can be attempted, so the request goes to userRequestHandler
	 * directly.
	 */
	private void reauthentication() {
		UserRepository repository = new UserRepository();
		RespironicsUser user = repository.getCurrentUser();
		if (user != null) {
			LoginManager loginClient = new LoginManager();
			// The login result comes back through onLoginSuccess or onLoginFailure on this object.
			loginClient.login(user.useremail, user.password.toCharArray(), this);
		} else {
			userRequestHandler();
		}
	}

	/**
	 * The listener may be null, and every callback site checks it. Each call builds a fresh
	 * JsonRequest from the current fields and queues it, so calling it again resends the request.
	 */
	public void startRegistration(RegistrationInfo registrationInfo, RegistrationListener listner) {
		this.registrationInfo = registrationInfo;
		this.listener = listner;
		JsonRequest request = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), getResponseListener(),
				getErrorListener());

		RequestQueue.getInstance().addRequest(request);

	}

	@Override
	public Response.ErrorListener getErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null && error.networkResponse.data != null) {
					String data = new String(error.networkResponse.data);
				}

				// These Volley transport and parse errors all reach the listener as 408, whatever
				// status the response may hold.
				if (error instanceof TimeoutError || error instanceof NoConnectionError
						|| error instanceof ServerError
						|| error instanceof NetworkError || error instanceof ParseError) {

					if (listener != null) {
						listener.onRegistrationFailure(408);
					}

					return;
				}

				// Any remaining error without a network response is only logged, and the listener
				// is not called.
				if (error.networkResponse == null) {
					Logger.logError("SM-Detail", "Error Unknown", new Exception[0]);
					return;
				}
				if (error.networkResponse.statusCode == 410) {
					if (listener != null) {
						listener.onRegistrationFailure(410);
					}
					return;
				}

				// Codes other than 401 and 412 are logged here and are still handled by the
				// branches below.
				if (error.networkResponse.statusCode != 412 && error.networkResponse.statusCode != 401) {
					Logger.logError("SM-Detail",
							"Http returned an error other than 401 or 412 - this should not happen ", new Exception[0]);
				}

				// Example: the first 401 starts a re-login. A 401 after reauthRetried is set goes
				// to the final else branch, so the listener gets 401.
				if (error.networkResponse.statusCode == 401 && !reauthRetried) {

					reauthentication();
				} else if (error.networkResponse.statusCode == 412) {
					if (listener != null) {
						listener.onRegistrationFailure(408);
					}
				} else {
					// A status equal to AppConfig.seedB also logs the user out before the listener
					// receives the code.
					if (error.networkResponse.statusCode == AppConfig.seedB) {
						triggerLogout();
					}
					if (listener != null) {
						listener.onRegistrationFailure(error.networkResponse.statusCode);
					}
				}

			}
		};
	}

	@Override
	public JSONObject getRequestObject() {

		// Example: name A, subscribe true and code X give
		// {"ApplicationName":"A","IsSubscribe":"true","RegistrationCode":"X"}. The boolean is sent
		// as a quoted string, and a null value becomes the text null.
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"ApplicationName\":");
		builder.append("\"" + registrationInfo.getApplicationName() + "\",");
		builder.append("\"IsSubscribe\":");
		builder.append("\"" + registrationInfo.isSubscribe() + "\",");
		builder.append("\"RegistrationCode\":");
		builder.append("\"" + registrationInfo.getRegistrationCode() + "\"");
		builder.append("}");
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(builder.toString());
		} catch (JSONException e) {
			// malformed body: no request object is sent
		}
		return jsonObject;
	}

	@Override
	public Response.Listener<JSONObject> getResponseListener() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				handleResponse(response);
			}
		};
		return listener;
	}

	@Override
	public String getUrl() {
		return PcmRequest.REGISTRATION_ID_IN_PCMSS.getUrl();

	}

	@Override
	public void handleResponse(JSONObject response) {

		// The response body is not read. Any successful response counts as success, and only the
		// log line differs by direction.
		if (registrationInfo.isSubscribe()) {
			Logger.logDebug("SM-Server", "Sending device registration ID to PCMSS for registration");
		} else {
			Logger.logDebug("SM-Server", "Sending device registration ID to PCMSS for unregistration");
		}
		if (listener != null) {
			listener.onRegistrationSuccess();
		}

	}

	@Override
	public void onLoginSuccess(RespironicsUser user) {
		// Resends with the saved info and listener; a 401 to the resent request reaches the listener.
		reauthRetried = true;
		startRegistration(registrationInfo, listener);

	}

	@Override
	public void onLoginFailure(int loginCount) {

		// The listener receives the login count as its failure code.
		if (listener != null) {
			listener.onRegistrationFailure(loginCount);
		}
		userRequestHandler();
	}

	@Override
	public int getMethodType() {
		return Request.Method.POST;
	}

}
