/*
 * Sends the user's primary and secondary device serial numbers to the server as a POST. On success
 * it saves them on the stored user and then notifies the listener. getDeviceSerialNumber keeps the
 * serials and listener in fields, which getRequestObject, handleResponse and the retry path read
 * later, so one instance serves one update at a time. On the first 401 it logs in again with the
 * stored credentials, and this class, as the login callback, resends the same request.
 */
package com.philips.dreammapper.device;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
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

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginCallback;
import unnamed.LoginManager;
import unnamed.UserRepository;

public class DeviceSerialNumberManager extends BaseRequest implements LoginCallback {

    private DeviceSerialNumberListener listener;
    /**
     * Set to true only after a re-login succeeds and never cleared in this class, so a second 401
     * on the same instance is reported instead of starting another login.
     */
    private boolean reauthRetried;
    private String primarySerialNo;
    private String secondarySerialNo;

    @Override
    public int getMethodType() {
        return Request.Method.POST;
    }

    public void getDeviceSerialNumber(String primarySerialNo, String secondarySerialNo, DeviceSerialNumberListener listener) {

        this.primarySerialNo = primarySerialNo;
        this.secondarySerialNo = secondarySerialNo;
        this.listener = listener;

        // getRequestObject reads the fields assigned just above, so they must be set before the
        // request is built.
        JsonRequest jsonObjRequest = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), getResponseListener(), getErrorListener());

        RequestQueue.getInstance().addRequest(jsonObjRequest);
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return error -> {
            String errorMessage = null;
            if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                errorMessage = new String(error.networkResponse.data);
            }

            // Transport, server and parse failures are all reported as 408 whatever the real
            // status; for example, a ServerError carrying 500 reaches the listener as 408 along
            // with the 500 body text.
            if ((error instanceof TimeoutError) || (error instanceof NoConnectionError) || (error instanceof ServerError) || (error instanceof NetworkError) || (error instanceof ParseError)) {
                if (listener != null) {
                    listener.onDeviceSerialNumberFailure(HttpURLConnection.HTTP_CLIENT_TIMEOUT, errorMessage);
                }
                return;
            } else {


                if (error.networkResponse.statusCode == HttpURLConnection.HTTP_GONE) {
                    if (listener != null) {
                        listener.onDeviceSerialNumberFailure(HttpURLConnection.HTTP_GONE, errorMessage);
                    }
                    return;
                }


                // Every status except 412 is logged here, 401 included, and then falls through to
                // the retry and failure steps below.
                if (error.networkResponse.statusCode != HttpURLConnection.HTTP_PRECON_FAILED) {
                    Logger.logError("SM-Detail", // Log Tag
                            "Http returned an error other than 401 or 412 - this should not happen ", // Log Message
                            new Exception[0]);
                }
            }

            // Only the first 401 starts a re-login, and the listener is not told here; the outcome
            // arrives later through onLoginSuccess or onLoginFailure.
            if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && !reauthRetried) {
                reauthentication();
                return;
            }

            // A status equal to AppConfig.seedA triggers a logout, and the failure is still
            // reported to the listener below.
            if(error.networkResponse.statusCode == AppConfig.seedA){
                triggerLogout();
            }

            if (listener != null) {
                listener.onDeviceSerialNumberFailure(error.networkResponse.statusCode, errorMessage);
            }
        };
    }

    /**
     * Logs in again with the stored email and password. With no stored user, userRequestHandler is
     * called and the listener gets no failure call from this path.
     */
    private void reauthentication() {
        UserRepository userRepository = new UserRepository();

        RespironicsUser storedUser = userRepository.getUser();
        if (storedUser != null) {
            LoginManager loginManager = new LoginManager();
            loginManager.login(storedUser.useremail, storedUser.password.toCharArray(), this);
        } else userRequestHandler();

    }

    @Override
    public JSONObject getRequestObject() {

        // Null serials are sent as empty strings and others are upper-cased with Locale.ROOT, so
        // "ab12 " is sent as "AB12 "; trimming only happens when saving in handleResponse.
        String primary = primarySerialNo != null ? primarySerialNo.toUpperCase(Locale.ROOT) :"";
        String secondary = secondarySerialNo != null ? secondarySerialNo.toUpperCase(Locale.ROOT) : "";

        JSONObject serialNoJSON = null;

        try {
            serialNoJSON = new JSONObject();

            serialNoJSON.put("PrimarySerialNumber", primary);
            serialNoJSON.put("SecondarySerialNumber", secondary);
        } catch (JSONException e) {
            Logger.logError("SM-Detail",e.getMessage(),e);
        }

        return serialNoJSON;
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {

        return this::handleResponse;
    }

    @Override
    public void handleResponse(JSONObject response) {
        Logger.logJson("SM-Server", "Device Data response", response.toString());

        UserRepository userRepository = new UserRepository();
        RespironicsUser currentUser = userRepository.getUser();

        // Relies on a stored user being present; a null serial leaves that device's saved serial
        // unchanged.
        if(primarySerialNo !=null)
            currentUser.mDeviceConfigState.mCurrentDevice.pcmSerialNumber = primarySerialNo.toUpperCase(Locale.ROOT).trim();

        if(secondarySerialNo !=null) {
            currentUser.mSecondaryDeviceConfigState.mCurrentDevice.pcmSerialNumber = secondarySerialNo.toUpperCase(Locale.ROOT).trim();
            // After storing the empty serial, an empty secondary serial also sets the secondary
            // device's connection type to null.
            if (secondarySerialNo.equalsIgnoreCase("")){
                //Reset secondary device
                currentUser.mSecondaryDeviceConfigState.setConnectionType(null);
            }
        }

        userRepository.saveUser(currentUser);

        if (listener != null) {
            listener.onDeviceSerialNumberSuccess();
        }

    }

    @Override
    public String getUrl() {

        return PcmRequest.UPDATE_DEVICE_SERIAL_NUMBER.getUrl();
    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        // Set before resending so that a 401 on the retried request goes to the listener instead
        // of triggering another login.
        reauthRetried = true;
        getDeviceSerialNumber(primarySerialNo, secondarySerialNo, listener);
    }

    @Override
    public void onLoginFailure(int errorCode) {
        if (listener != null) {
            listener.onDeviceSerialNumberFailure(errorCode, "");
        }
        userRequestHandler();
    }
}
