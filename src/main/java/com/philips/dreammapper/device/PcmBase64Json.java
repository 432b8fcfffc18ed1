/*
 * Wraps Base64 text as a JSON object with a single "Base64" key, used for binary fields.
 */
package com.philips.dreammapper.device;

import com.google.gson.annotations.SerializedName;

public class PcmBase64Json {
    @SerializedName("Base64")
    public String base64;
}
