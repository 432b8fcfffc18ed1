package com.philips.dreammapper.device;

import java.util.List;

import unnamed.JsonFieldName;

public class DeviceSettingsJsonResponse {
    @JsonFieldName("Packets")
    public List<DeviceSettingsPacket> packets;

    /**
     * One setting to apply or read. retrieve maps the JSON IsGet flag.
     */
    public class DeviceSettingsPacket{
        @JsonFieldName("Id")
        public String id;
        @JsonFieldName("Data")
        public PcmBase64Json data;
        @JsonFieldName("IsGet")
        public boolean retrieve;
        @JsonFieldName("Status")
        public String status;
    }
}
