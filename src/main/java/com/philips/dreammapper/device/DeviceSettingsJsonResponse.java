/*
 * Gson shape of the device settings reply: a list of packets, each with an id, Base64-wrapped
 * data, the IsGet flag read into retrieve, and a status string.
 */
package com.philips.dreammapper.device;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DeviceSettingsJsonResponse {
    @SerializedName("Packets")
    public List<DeviceSettingsPacket> packets;

    public class DeviceSettingsPacket{
        @SerializedName("Id")
        public String id;
        @SerializedName("Data")
        public PcmBase64Json data;
        @SerializedName("IsGet")
        public boolean retrieve;
        @SerializedName("Status")
        public String status;
    }
}
