/*
 * Fetches the account's device descriptions from the info endpoint and copies them into the stored
 * user's primary and secondary device config states. getDeviceInfo stores the listener and queues
 * a GET. handleResponse parses the body, publishes it through DreamMapperApp, updates and saves
 * the user, sets the device-info-initialized flag and reports success. The error listener turns
 * transport and parse failures into 408 and passes most HTTP codes through. On a first 401 it logs
 * in again with the stored credentials, and the login callbacks then either repeat getDeviceInfo
 * once or report the login error.
 */
package com.philips.dreammapper.device;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.LoginCallback;
import unnamed.LoginManager;
import unnamed.UserRepository;

public class DeviceInfoManager extends BaseRequest implements LoginCallback {
    /**
     * Set by getDeviceInfo and reused by the retry in onLoginSuccess, so the same listener
     * receives the final outcome.
     */
    private DeviceInfoListener listener;
    /**
     * Becomes true after a successful re-login and is never cleared, so each instance retries a
     * 401 at most once.
     */
    private boolean reauthRetried;


    private void reauthentication() {
        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();
        // Without a stored user no login is attempted; userRequestHandler runs and no
        // onDeviceInfoFailure call is made here.
        if (user != null) {
            LoginManager loginManager = new LoginManager();
            loginManager.login(user.useremail, user.password.toCharArray(), this);
        } else {
            userRequestHandler();
            return;
        }
    }

    public void getDeviceInfo(DeviceInfoListener deviceInfoListener) {
        this.listener = deviceInfoListener;
        JsonRequest request = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), getResponseListener(), getErrorListener());
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public int getMethodType() {
        return Request.Method.GET;
    }

    @Override
    public JSONObject getRequestObject() {
        return null;
    }

    @Override
    public String getUrl() {
        return PcmRequest.INFO.getUrl();
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return response -> handleResponse(response);
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return error -> {

            // These error types are reported as 408 whatever HTTP status they carry, so only other
            // errors, such as AuthFailureError, reach the status checks below.
            if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError) {
                if (listener != null)
                    listener.onDeviceInfoFailure(408);
                return;
            } else if (error instanceof AuthFailureError) {
            }

            // An error with no network response is only logged; the listener is not called.
            if (null != error.networkResponse) {
                // A 410 goes straight to the listener, skipping both re-login and logout.
                if (error.networkResponse.statusCode == 410) {
                    if (listener != null)
                        listener.onDeviceInfoFailure(410);

                    return;
                } else if (error.networkResponse.statusCode != 412) {
                    // Any code other than 412, 401 included, is logged here before handling
                    // continues.
                    Logger.logError("SM-Detail", "Http returned an error other than 401 or 412 - this should not happen ", new Exception[]{});
                }

                // A first 401 is not passed to the listener; a re-login is started instead.
                if (error.networkResponse.statusCode == 401 && !reauthRetried) {
                    // The listener is not told about this 401; the outcome arrives through
                    // onLoginSuccess or onLoginFailure.
                    reauthentication();
                    return;
                }
                // A status equal to AppConfig.seedA triggers a logout, and the listener is still
                // given that code afterwards.
                if(error.networkResponse.statusCode == AppConfig.seedA)
                    triggerLogout();

                // Other codes, including a second 401 after a retry, reach the listener unchanged.
                if (listener != null)
                    listener.onDeviceInfoFailure(error.networkResponse.statusCode);
            } else {
                Logger.logError("SM-Detail", "Error Unknown", new Exception[]{});
            }
        };
    }

    @Override
    public void handleResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();

        Gson gson = new Gson();
        DeviceInfoJsonResponse ResponseObj = gson.fromJson(jsonObject.toString(), DeviceInfoJsonResponse.class);
        // The parsed response is published app-wide even when no user is stored.
        DreamMapperApp.setDeviceInfo(ResponseObj);

        // If the user, the parsed response or the config state is missing, nothing is saved and
        // the listener gets no callback.
        if (user != null && ResponseObj != null && user.mDeviceConfigState != null) {
            user.mDeviceConfigState.mCurrentDevice.family = ResponseObj.getPrimaryDevice().family;
            user.mDeviceConfigState.mCurrentDevice.feedTag = ResponseObj.getPrimaryDevice().feedTag;
            user.mDeviceConfigState.mCurrentDevice.hasAppleEncryptionChip = ResponseObj.getPrimaryDevice().hasAppleEncryptionChip;
            user.mDeviceConfigState.mCurrentDevice.pcmHasBluetooth = ResponseObj.getPrimaryDevice().hasBluetooth; //pcmHasBluetooth
            user.mDeviceConfigState.mCurrentDevice.pcmHasModem = ResponseObj.getPrimaryDevice().hasModem; //pcmHasModem
            user.mDeviceConfigState.mCurrentDevice.builtWithWifi = ResponseObj.getPrimaryDevice().builtWithWifi;
            user.mDeviceConfigState.mCurrentDevice.isWifiUpgradable = ResponseObj.getPrimaryDevice().isWifiUpgradable;
            user.mDeviceConfigState.mCurrentDevice.superCompliant = ResponseObj.getPrimaryDevice().superCompliance;
            user.mDeviceConfigState.mCurrentDevice.pcmModelName = ResponseObj.getPrimaryDevice().modelName; //PCM Model Name
            user.mDeviceConfigState.mCurrentDevice.pcmModelNumber = ResponseObj.getPrimaryDevice().modelNumber; //PCM Model Number
            // Only a non-null serial overwrites the stored one. It is upper-cased with Locale.ROOT
            // and trimmed, so " ab12 " becomes "AB12" on any device locale.
            if(ResponseObj.getPrimaryDevice().serialNumber != null)
            user.mDeviceConfigState.mCurrentDevice.pcmSerialNumber = ResponseObj.getPrimaryDevice().serialNumber.toUpperCase(Locale.ROOT).trim(); //PCM Serial Number
            user.mDeviceConfigState.isPaired = false;
            user.mDeviceConfigState.isPrimary = true;

            //Secondary
            if (ResponseObj.getSecondaryDevice().family != null)
                user.mSecondaryDeviceConfigState.mCurrentDevice.family = ResponseObj.getSecondaryDevice().family;
            if (ResponseObj.getSecondaryDevice().feedTag != null)
                user.mSecondaryDeviceConfigState.mCurrentDevice.feedTag = ResponseObj.getSecondaryDevice().feedTag;
            user.mSecondaryDeviceConfigState.mCurrentDevice.hasAppleEncryptionChip = ResponseObj.getSecondaryDevice().hasAppleEncryptionChip;
            user.mSecondaryDeviceConfigState.mCurrentDevice.pcmHasBluetooth = ResponseObj.getSecondaryDevice().hasBluetooth; //pcmHasBluetooth
            user.mSecondaryDeviceConfigState.mCurrentDevice.pcmHasModem = ResponseObj.getSecondaryDevice().hasModem; //pcmHasModem
            user.mSecondaryDeviceConfigState.mCurrentDevice.builtWithWifi = ResponseObj.getSecondaryDevice().builtWithWifi;
            user.mSecondaryDeviceConfigState.mCurrentDevice.isWifiUpgradable = ResponseObj.getSecondaryDevice().isWifiUpgradable;
            user.mSecondaryDeviceConfigState.mCurrentDevice.superCompliant = ResponseObj.getSecondaryDevice().superCompliance;
            user.mSecondaryDeviceConfigState.mCurrentDevice.pcmModelName = ResponseObj.getSecondaryDevice().modelName; //PCM Model Name
            user.mSecondaryDeviceConfigState.mCurrentDevice.pcmModelNumber = ResponseObj.getSecondaryDevice().modelNumber; //PCM Model Number
            user.mSecondaryDeviceConfigState.mCurrentDevice.pcmSerialNumber = ResponseObj.getSecondaryDevice().serialNumber; //PCM Serial Number
            user.mSecondaryDeviceConfigState.isPaired = false;
            user.mSecondaryDeviceConfigState.isPrimary = false;

            userRepository.saveUser(user);
            // Set only on this success path; errors leave the flag untouched.
            RespironicsUser.setDeviceInfoInitialized(true);
            Logger.logJson("SM-Server", "Device Info response", jsonObject.toString());

            if (listener != null) listener.onDeviceInfoSuccess();
        }
    }

    @Override
    public void onLoginSuccess(RespironicsUser respironicsUser) {
        // Set before retrying so that a second 401 is passed to the listener instead of starting
        // another login.
        reauthRetried = true;
        getDeviceInfo(listener);
    }

    @Override
    public void onLoginFailure(int errorCode) {
        if (listener != null)
            listener.onDeviceInfoFailure(errorCode);
        // The login error code is reported first, then userRequestHandler runs.
        userRequestHandler();
    }
}
