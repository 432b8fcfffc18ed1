/*
 * Fetches device info together with the latest session id for the signed-in user, and records that
 * id in the shared DMInfoWithSessionHelper singleton. getDeviceInfoMaxSession stores the caller's
 * listener. It then builds a JsonRequest from the overridden getMethodType, getUrl and
 * getRequestObject and from the two listener factories, and queues it. A parsed response stores
 * the id and reaches onSuccessInfoWithSession; an error stores -1 and reaches
 * onErrorInfoWithSession.
 */
package com.philips.dreammapper.device;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.communication.BaseRequest;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PreferenceManager;
import unnamed.UserRepository;

public class DMInfoMaxSessionRequestManager extends BaseRequest {
    private static final String TAG = DMInfoMaxSessionRequestManager.class.getSimpleName();
    /**
     * Set by each getDeviceInfoMaxSession call and read by both callbacks; while it is null,
     * neither callback updates the stored session id.
     */
    private IInfoSessionResponseListener listener;

    public void getDeviceInfoMaxSession(IInfoSessionResponseListener infoSessionResponseListener) {
        this.listener = infoSessionResponseListener;
        JsonRequest request = new JsonRequest(getMethodType(), getUrl(), getRequestObject(), getResponseListener(), getErrorListener());
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public int getMethodType() {
        return Request.Method.GET;
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return error -> {
            if (error != null && listener != null) {
                DMInfoWithSessionHelper.getInstance().setMaxSessionId(-1);
                listener.onErrorInfoWithSession();
            }
        };
    }

    @Override
    public JSONObject getRequestObject() {
        JSONObject userObject = new JSONObject();
        try {
            // The body holds the user GUID from contact preferences; if put throws, the error is
            // logged and the empty object is still returned.
            userObject.put("UserGuid", PreferenceManager.getContactPreferences().getContactPreferenceUserGuid());
        } catch (JSONException exception) {
            Logger.logError(TAG, exception.getMessage(), exception);
        }
        return userObject;
    }

    @Override
    public Response.Listener<JSONObject> getResponseListener() {
        return this::handleResponse;
    }

    @Override
    public String getUrl() {

        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();
        Uri.Builder uriBuilder = Uri.parse(PcmRequest.GET_DEVICE_INFO_WITH_SESSION.getUrl()).buildUpon();
        // The serial number parameter is appended only when the user, active device and current
        // device exist and pcmModelNumber is non-empty; otherwise the bare endpoint URL is used.
        if (user!= null && user.mActiveDevice!= null && user.mActiveDevice.mCurrentDevice!= null && !TextUtils.isEmpty(user.mActiveDevice.mCurrentDevice.pcmModelNumber)) {
            uriBuilder.appendQueryParameter("deviceSerialNumber", user.mActiveDevice.mCurrentDevice.pcmSerialNumber);
        }

        Logger.logDebug(TAG, uriBuilder.build().toString());
        return uriBuilder.build().toString();
    }

    @Override
    public void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            Logger.logJson(TAG, "handleResponse called with: jsonObject ====> ", jsonObject.toString());

            DMInfoWithSession infoSession = new Gson().fromJson(jsonObject.toString(), DMInfoWithSession.class);
            if (listener != null && infoSession != null) {
                // Negative ids collapse to -1: a parsed MaxSessionId of 7 is stored as 7, and one
                // of -3 as -1. A response without the key leaves the int field at 0, and 0 is
                // stored.
                DMInfoWithSessionHelper.getInstance().setMaxSessionId(infoSession.getMaxSessionId() >= 0 ? infoSession.getMaxSessionId() : -1);
                listener.onSuccessInfoWithSession(infoSession);
            }
        }
    }
}
