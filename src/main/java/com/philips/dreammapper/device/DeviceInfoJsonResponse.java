/*
 * Gson model for the device info response, holding a primary and a secondary device block with
 * identical keys. The blocks use primitive booleans, so a missing flag reads as false, while
 * missing strings stay null. A missing Primary or Secondary key leaves that field null.
 */
package com.philips.dreammapper.device;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoJsonResponse {

    @SerializedName("Primary")
    private Primary primaryDevice;

    @SerializedName("Secondary")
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
        // The nested classes do not override toString, so each block prints as its class name and
        // hash code rather than its fields.
        return "ClassPojo [PrimaryDevice = " + primaryDevice + ", SecondaryDevice = " + secondaryDevice + "]";
    }

    public class Primary {
        @SerializedName("Family")
        public String family;

        @SerializedName("FeedTag")
        public String feedTag;

        @SerializedName("HasBluetooth")
        public boolean hasBluetooth;

        @SerializedName("HasAppleEncryptionChip")
        public boolean hasAppleEncryptionChip;

        @SerializedName("HasModem")
        public boolean hasModem;

        @SerializedName("BuiltWithWifi")
        public boolean builtWithWifi;

        @SerializedName("IsWifiUpgradable")
        public boolean isWifiUpgradable;

        /**
         * Maps IsSuperCompliance onto superCompliance, which DeviceInfoManager copies into the
         * device's superCompliant field.
         */
        @SerializedName("IsSuperCompliance")
        public boolean superCompliance;

        @SerializedName("ModelName")
        public String modelName;

        @SerializedName("ModelNumber")
        public String modelNumber;

        /**
         * Kept as sent; DeviceInfoManager upper-cases and trims it only for the primary device.
         */
        @SerializedName("SerialNumber")
        public String serialNumber;

    }

    /**
     * Repeats the fields of Primary under a separate type; DeviceInfoManager copies it into
     * mSecondaryDeviceConfigState.
     */
    public class Secondary {
        @SerializedName("Family")
        public String family;

        @SerializedName("FeedTag")
        public String feedTag;

        @SerializedName("HasBluetooth")
        public boolean hasBluetooth;

        @SerializedName("HasAppleEncryptionChip")
        public boolean hasAppleEncryptionChip;

        @SerializedName("HasModem")
        public boolean hasModem;

        @SerializedName("BuiltWithWifi")
        public boolean builtWithWifi;

        @SerializedName("IsWifiUpgradable")
        public boolean isWifiUpgradable;

        @SerializedName("IsSuperCompliance")
        public boolean superCompliance;

        @SerializedName("ModelName")
        public String modelName;

        @SerializedName("ModelNumber")
        public String modelNumber;

        @SerializedName("SerialNumber")
        public String serialNumber;

    }
}
