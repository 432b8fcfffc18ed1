package com.philips.dreammapper.device;

import com.google.gson.annotations.SerializedName;

/**
 * This class will be used to model the json request data
 */
public class DeviceDataJsonRequest {
    /**
     * Field names must match the server's JSON keys; LogData holds one base64-encoded payload.
     */
    @SerializedName("FirmwareVersion") public String firmwareVersion;
    @SerializedName("ModelNumber") public String modelNumber;
    @SerializedName("SerialNumber") public String serialNumber;
    @SerializedName("LogData") public PcmBase64Json data;

}
