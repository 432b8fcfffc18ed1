package com.philips.dreammapper.device;

import unnamed.JsonFieldName;

/**
 * This class will be used to model the json request data
 */
public class DeviceDataJsonRequest {
    /**
     * Field names must match the server's JSON keys; LogData holds one base64-encoded payload.
     */
    @JsonFieldName("FirmwareVersion") public String firmwareVersion;
    @JsonFieldName("ModelNumber") public String modelNumber;
    @JsonFieldName("SerialNumber") public String serialNumber;
    @JsonFieldName("LogData") public PcmBase64Json data;

}
