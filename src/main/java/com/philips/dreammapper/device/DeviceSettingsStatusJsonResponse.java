package com.philips.dreammapper.device;

import java.util.List;

import unnamed.JsonFieldName;

/**
 * Per-packet result codes returned after a status report.
 */
public class DeviceSettingsStatusJsonResponse {

    @JsonFieldName("Packets")
    public List<SettingResult> results;

    public class SettingResult{
        @JsonFieldName("Id")
        public String id;
        @JsonFieldName("ResultCode")
        public String resultCode;
    }
}
