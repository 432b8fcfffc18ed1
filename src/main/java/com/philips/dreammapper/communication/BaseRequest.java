package com.philips.dreammapper.communication;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.philips.dreammapper.application.DreamMapperApp;

import org.json.JSONObject;

/**
 * A request to the server: its method, URL, body, listeners and the handling of the reply.
 */
public abstract class BaseRequest {

    public abstract int getMethodType();

    public abstract String getUrl();

    public abstract JSONObject getRequestObject();

    public abstract Response.Listener<JSONObject> getResponseListener();

    public abstract Response.ErrorListener getErrorListener();

    public abstract void handleResponse(JSONObject response);

    /**
     * No session can be had for this request (no stored user, or signing in again failed), so the
     * user is signed out.
     */
    protected void userRequestHandler() {
        // Subclasses may override this. By default a request without a session signs the user out.
        triggerLogout();
    }

    /**
     * Asks the home screen to end the session (FORCE_LOGOUT).
     */
    protected void triggerLogout() {
        // Only receivers registered with this process's LocalBroadcastManager for the exact action
        // "FORCE_LOGOUT" hear it.
        LocalBroadcastManager.getInstance(DreamMapperApp.getAppContext()).sendBroadcast(new Intent("FORCE_LOGOUT"));
    }
}
