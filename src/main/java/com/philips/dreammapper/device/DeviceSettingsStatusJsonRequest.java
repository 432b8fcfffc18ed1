package com.philips.dreammapper.device;

import java.util.List;

import unnamed.JsonFieldName;

/**
 * Reports back which settings packets were applied, together with the device's identity and
 * firmware.
 */
public class DeviceSettingsStatusJsonRequest {
    @JsonFieldName("DataFormat")
    public String dataFormat;
    @JsonFieldName("DataFormatVersions")
    public PcmBase64Json dataFormatVersions;
    @JsonFieldName("ModelNumber")
    public String modelNumber;
    @JsonFieldName("FirmwareVersion")
    public String firmwareVersion;
    @JsonFieldName("SerialNumber")
    public String serialNumber;
    @JsonFieldName("Packets")
    public List<DeviceSettingsStatusPacket> packets;

    /**
     * One packet per setting. uploaded is true when a result was read from the device, and false
     * when the setting failed.
     */
    public class DeviceSettingsStatusPacket{
        @JsonFieldName("Id")
        public String id;
        @JsonFieldName("Data")
        public PcmBase64Json data;
        @JsonFieldName("SuccessfullyUploaded")
        public boolean uploaded;
    }
}
