/*
 * Gson shape of a device settings request: data format, Base64-wrapped format versions, model
 * number, serial number and product id, each under its @SerializedName key.
 */
package com.philips.dreammapper.device;

import com.google.gson.annotations.SerializedName;

public class DeviceSettingsJsonRequest {
    @SerializedName("DataFormat")
    public String dataFormat;
    @SerializedName("DataFormatVersions")
    public PcmBase64Json dataFormatVersions;
    @SerializedName("ModelNumber")
    public String modelNumber;
    @SerializedName("SerialNumber")
    public String serialNumber;
    @SerializedName("RaspProductID")
    public String raspProductId;
}
