package com.philips.dreammapper.device;

import unnamed.JsonFieldName;

/**
 * Wraps binary data as a Base64 string under the JSON key "Base64".
 */
public class PcmBase64Json {
    @JsonFieldName("Base64")
    public String base64;
}
