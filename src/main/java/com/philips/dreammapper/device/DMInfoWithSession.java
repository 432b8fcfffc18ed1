/*
 * Gson model for the device-info-with-session response, filled by DMInfoMaxSessionRequestManager
 * through a default Gson instance. Each field is bound to its JSON key by @SerializedName; with a
 * default Gson, @Expose has no effect on which fields are read. The flags are Boolean wrappers, so
 * a key missing from the response leaves null rather than false. Unboxing such a null into a
 * primitive boolean throws NullPointerException.
 */
package com.philips.dreammapper.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DMInfoWithSession {

    @Expose
    @SerializedName("Family")
    private String family;

    @Expose
    @SerializedName("FeedTag")
    private String feedTag;

    /**
     * Null when HasBluetooth is absent from the JSON; the same holds for every Boolean field
     * below.
     */
    @Expose
    @SerializedName("HasBluetooth")
    private Boolean hasBluetooth;

    @Expose
    @SerializedName("HasAppleEncryptionChip")
    private Boolean hasAppleEncryptionChip;

    @Expose
    @SerializedName("HasModem")
    private Boolean hasModem;

    @Expose
    @SerializedName("BuiltWithWifi")
    private Boolean builtWithWifi;

    @Expose
    @SerializedName("IsWifiUpgradable")
    private Boolean isWifiUpgradable;

    @Expose
    @SerializedName("IsSuperCompliance")
    private Boolean isSuperCompliance;

    @Expose
    @SerializedName("ModelName")
    private String modelName;
    
    @Expose
    @SerializedName("ModelNumber")
    private String modelNumber;

    @Expose
    @SerializedName("SerialNumber")
    private String serialNumber;

    /**
     * A single String: Gson fills it from a JSON string or other primitive, while an array or
     * object under SerialNumbers makes fromJson throw.
     */
    @Expose
    @SerializedName("SerialNumbers")
    private String serialNumbers;

    /**
     * Primitive int, so a missing MaxSessionId key yields 0, not null; the request manager maps
     * any negative value to -1 before storing it.
     */
    @Expose
    @SerializedName("MaxSessionId")
    private int maxSessionId;

    public Boolean getBuiltWithWifi() {
        return builtWithWifi;
    }

    public String getFamily() {
        return family;
    }

    public String getFeedTag() {
        return feedTag;
    }

    public Boolean getHasAppleEncryptionChip() {
        return hasAppleEncryptionChip;
    }

    public Boolean getHasBluetooth() {
        return hasBluetooth;
    }

    public Boolean getHasModem() {
        return hasModem;
    }

    public Boolean getIsSuperCompliance() {
        return isSuperCompliance;
    }

    public Boolean getIsWifiUpgradable() {
        return isWifiUpgradable;
    }

    /**
     * Returns the raw parsed id, which may be negative; the -1 mapping happens only when the
     * request manager stores it.
     */
    public int getMaxSessionId() {
        return maxSessionId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSerialNumbers() {
        return serialNumbers;
    }

    public void setBuiltWithWifi(Boolean builtWithWifi) {
        this.builtWithWifi = builtWithWifi;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setFeedTag(String feedTag) {
        this.feedTag = feedTag;
    }

    public void setHasAppleEncryptionChip(Boolean hasAppleEncryptionChip) {
        this.hasAppleEncryptionChip = hasAppleEncryptionChip;
    }

    public void setHasBluetooth(Boolean hasBluetooth) {
        this.hasBluetooth = hasBluetooth;
    }

    public void setHasModem(Boolean hasModem) {
        this.hasModem = hasModem;
    }

    public void setIsSuperCompliance(Boolean isSuperCompliance) {
        this.isSuperCompliance = isSuperCompliance;
    }

    public void setIsWifiUpgradable(Boolean isWifiUpgradable) {
        this.isWifiUpgradable = isWifiUpgradable;
    }

    public void setMaxSessionId(int maxSessionId) {
        this.maxSessionId = maxSessionId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSerialNumbers(String serialNumbers) {
        this.serialNumbers = serialNumbers;
    }
}
