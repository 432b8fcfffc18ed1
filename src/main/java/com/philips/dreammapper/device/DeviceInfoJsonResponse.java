package com.philips.dreammapper.device;

import unnamed.JsonFieldName;

/**
 * Gson model of the info endpoint response with the primary and secondary device descriptions.
 */
public class DeviceInfoJsonResponse {

    @JsonFieldName("Primary")
    private Primary primaryDevice;

    @JsonFieldName("Secondary")
    private Secondary secondaryDevice;

    public Primary getPrimaryDevice() {
        return primaryDevice;
    }

    public Secondary getSecondaryDevice() {
        return secondaryDevice;
    }

    public void setPrimaryDevice(Primary primaryDevice) {
        this.primaryDevice = primaryDevice;
    }

    public void setSecondaryDevice(Secondary secondaryDevice) {
        this.secondaryDevice = secondaryDevice;
    }

    @Override
    public String toString() {
        return "ClassPojo [PrimaryDevice = " + primaryDevice + ", SecondaryDevice = " + secondaryDevice + "]";
    }

    /**
     * Inner, non-static class; Gson can still fill it, but only with the outer instance reference
     * left unset.
     */
    public class Primary {
        @JsonFieldName("Family")
        public String family;

        @JsonFieldName("FeedTag")
        public String feedTag;

        /**
         * Primitive booleans default to false when the key is missing from the response.
         */
        @JsonFieldName("HasBluetooth")
        public boolean hasBluetooth;

        @JsonFieldName("HasAppleEncryptionChip")
        public boolean hasAppleEncryptionChip;

        @JsonFieldName("HasModem")
        public boolean hasModem;

        @JsonFieldName("BuiltWithWifi")
        public boolean builtWithWifi;

        @JsonFieldName("IsWifiUpgradable")
        public boolean isWifiUpgradable;

        @JsonFieldName("IsSuperCompliance")
        public boolean superCompliance;

        @JsonFieldName("ModelName")
        public String modelName;

        @JsonFieldName("ModelNumber")
        public String modelNumber;

        @JsonFieldName("SerialNumber")
        public String serialNumber;

    }

    /**
     * Same fields as Primary; a missing Secondary object leaves secondaryDevice null.
     */
    public class Secondary {
        @JsonFieldName("Family")
        public String family;

        @JsonFieldName("FeedTag")
        public String feedTag;

        @JsonFieldName("HasBluetooth")
        public boolean hasBluetooth;

        @JsonFieldName("HasAppleEncryptionChip")
        public boolean hasAppleEncryptionChip;

        @JsonFieldName("HasModem")
        public boolean hasModem;

        @JsonFieldName("BuiltWithWifi")
        public boolean builtWithWifi;

        @JsonFieldName("IsWifiUpgradable")
        public boolean isWifiUpgradable;

        @JsonFieldName("IsSuperCompliance")
        public boolean superCompliance;

        @JsonFieldName("ModelName")
        public String modelName;

        @JsonFieldName("ModelNumber")
        public String modelNumber;

        @JsonFieldName("SerialNumber")
        public String serialNumber;

    }
}
