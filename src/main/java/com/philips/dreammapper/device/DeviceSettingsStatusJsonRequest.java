/*
 * Gson shape of the settings status report built by DeviceSettingsStatusManager: data format,
 * firmware, model and serial details, plus one packet per finished setting.
 */
package com.philips.dreammapper.device;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DeviceSettingsStatusJsonRequest {
    @SerializedName("DataFormat")
    public String dataFormat;
    @SerializedName("DataFormatVersions")
    public PcmBase64Json dataFormatVersions;
    @SerializedName("ModelNumber")
    public String modelNumber;
    @SerializedName("FirmwareVersion")
    public String firmwareVersion;
    @SerializedName("SerialNumber")
    public String serialNumber;
    @SerializedName("Packets")
    public List<DeviceSettingsStatusPacket> packets;

    public class DeviceSettingsStatusPacket{
        @SerializedName("Id")
        public String id;
        @SerializedName("Data")
        public PcmBase64Json data;
        /**
         * True when the setting produced result bytes; false for a failed setting, which is sent
         * with empty data.
         */
        @SerializedName("SuccessfullyUploaded")
        public boolean uploaded;
    }
}
