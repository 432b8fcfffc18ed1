package com.philips.dreammapper.device;

import unnamed.JsonExposed;
import unnamed.JsonFieldName;

/**
 * Gson model of the device-info-with-session response; boxed Boolean fields stay null when the key
 * is absent.
 */
public class DMInfoWithSession {

    @JsonExposed
    @JsonFieldName("Family")
    private String family;

    @JsonExposed
    @JsonFieldName("FeedTag")
    private String feedTag;

    @JsonExposed
    @JsonFieldName("HasBluetooth")
    private Boolean hasBluetooth;

    @JsonExposed
    @JsonFieldName("HasAppleEncryptionChip")
    private Boolean hasAppleEncryptionChip;

    @JsonExposed
    @JsonFieldName("HasModem")
    private Boolean hasModem;

    @JsonExposed
    @JsonFieldName("BuiltWithWifi")
    private Boolean builtWithWifi;

    @JsonExposed
    @JsonFieldName("IsWifiUpgradable")
    private Boolean isWifiUpgradable;

    @JsonExposed
    @JsonFieldName("IsSuperCompliance")
    private Boolean isSuperCompliance;

    @JsonExposed
    @JsonFieldName("ModelName")
    private String modelName;
    
    @JsonExposed
    @JsonFieldName("ModelNumber")
    private String modelNumber;

    @JsonExposed
    @JsonFieldName("SerialNumber")
    private String serialNumber;

    @JsonExposed
    @JsonFieldName("SerialNumbers")
    private String serialNumbers;

    /**
     * Primitive int, so a missing MaxSessionId deserialises as 0 rather than -1, and 0 passes the
     * ">= 0" check in the request manager.
     */
    @JsonExposed
    @JsonFieldName("MaxSessionId")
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
