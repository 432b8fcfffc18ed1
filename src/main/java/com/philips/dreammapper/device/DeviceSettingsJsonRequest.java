package com.philips.dreammapper.device;

import unnamed.JsonFieldName;

/**
 * Body describing the current device, used to ask for its settings.
 */
public class DeviceSettingsJsonRequest {
    @JsonFieldName("DataFormat")
    public String dataFormat;
    @JsonFieldName("DataFormatVersions")
    public PcmBase64Json dataFormatVersions;
    @JsonFieldName("ModelNumber")
    public String modelNumber;
    @JsonFieldName("SerialNumber")
    public String serialNumber;
    @JsonFieldName("RaspProductID")
    public String raspProductId;
}
