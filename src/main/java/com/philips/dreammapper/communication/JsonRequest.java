package com.philips.dreammapper.communication;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request to the server, signed for the signed-in user like the app's web pages, with an
 * optional extra header.
 */
public class JsonRequest extends JsonObjectRequest {

    private String headerName;
    private String headerValue;
    private final Map<String, String> authHeaders;

    /**
     * Signed for the user signed in now, when the request is made: a logout that follows at once
     * (see HomePannelActivity.requestLogout) does not unsign it.
     */
    public JsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        // The headers are built once, here. A retry of this request resends the same time stamp
        // and signature. With no stored user the map is empty and the request goes unsigned.
        authHeaders = RequestSigner.buildAuthHeaders(url);
    }

    public JsonRequest(int method, String url, String headerName, String headerValue, JSONObject body,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, body, listener, errorListener);
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    /**
     * An error reply of the server reaches the listener as its status, whatever volley classed it
     * as; only failures without a reply stay network errors.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // For example, a 401 or a 500 reply comes out as a plain VolleyError that carries the
        // response, not as a failure subclass.
        return error.networkResponse != null ? new VolleyError(error.networkResponse) : error;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The signing map is copied so the extra header never lands in it. An extra header of the
        // same name replaces the signing one.
        Map<String, String> headers = new HashMap<>(authHeaders);
        // headerName is null for requests made with the five-argument constructor.
        if (headerName != null) {
            headers.put(headerName, headerValue);
        }
        return headers;
    }
}
