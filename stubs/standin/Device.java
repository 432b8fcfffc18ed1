/*
 * Stand-in for the app's REST server, for tests and the start command: a therapy device as the
 * INFO endpoint (V003/Device/PatientDevices) reports it, with the names of DeviceInfoJsonResponse.
 */
package standin;

import com.google.gson.annotations.SerializedName;

public class Device {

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

    public Device() {
    }

    public Device(String family, String modelName, String modelNumber, String serialNumber) {
        this.family = family;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.serialNumber = serialNumber;
    }
}
