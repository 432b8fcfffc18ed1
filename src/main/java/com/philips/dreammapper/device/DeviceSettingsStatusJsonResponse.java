/*
 * Gson shape of the status reply: one result code string per packet id, where
 * DeviceSettingsStatusManager treats "1" as a failure.
 */
package com.philips.dreammapper.device;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DeviceSettingsStatusJsonResponse {

    @SerializedName("Packets")
    public List<SettingResult> results;

    public class SettingResult{
        @SerializedName("Id")
        public String id;
        @SerializedName("ResultCode")
        public String resultCode;
    }
}
