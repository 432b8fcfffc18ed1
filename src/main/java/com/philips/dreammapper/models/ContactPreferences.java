/*
 * Mutable holder for contact preferences: email and text opt-in flags, email address, mobile
 * number, carrier and user identifiers, and a carrier map. Getters and setters only read and write
 * fields, with no validation. The carrier map is stored and returned by reference, so later
 * changes to it through either side are shared.
 */
package com.philips.dreammapper.models;

import java.util.LinkedHashMap;

public class ContactPreferences {

    /**
     * Both flags default to false and every string field to null until its setter is called.
     */
    private boolean mContactByEmail;
    private boolean mContactByText;
    private String mContactPreferenceCarrierGuid;
    private String mContactPreferenceEmail;
    private String mContactPreferenceMobileNumber;
    private String mContactPreferenceUserGuid;
    /**
     * LinkedHashMap iterates in insertion order, so any list built from it keeps the order entries
     * were put in; null until setPhoneCarrierHashMap is called.
     */
    private LinkedHashMap<String, String> mPhoneCarrierHashMap;

    public String getContactPreferenceCarrierGuid() {
        return mContactPreferenceCarrierGuid;
    }

    public String getContactPreferenceEmail() {
        return mContactPreferenceEmail;
    }

    public String getContactPreferenceMobileNumber() {
        return mContactPreferenceMobileNumber;
    }

    public String getContactPreferenceUserGuid() {
        return mContactPreferenceUserGuid;
    }

    /**
     * Returns the very instance that was set, or null if none was.
     */
    public LinkedHashMap<String, String> getPhoneCarrierHashMap() {
        return mPhoneCarrierHashMap;
    }

    public boolean isContactByEmail() {
        return mContactByEmail;
    }

    public boolean isContactByText() {
        return mContactByText;
    }

    public void setContactByEmail(boolean mContactByEmail) {
        this.mContactByEmail = mContactByEmail;
    }

    public void setContactByText(boolean mContactByText) {
        this.mContactByText = mContactByText;
    }

    public void setContactPreferenceCarrierGuid(String carrierGuidParam) {
        this.mContactPreferenceCarrierGuid = carrierGuidParam;
    }

    public void setContactPreferenceEmail(String emailParam) {
        this.mContactPreferenceEmail = emailParam;
    }

    public void setContactPreferenceMobileNumber(String mobileParam) {
        this.mContactPreferenceMobileNumber = mobileParam;
    }

    public void setContactPreferenceUserGuid(String contactPreferenceUserGuidParam) {
        this.mContactPreferenceUserGuid = contactPreferenceUserGuidParam;
    }

    public void setPhoneCarrierHashMap(LinkedHashMap<String, String> phoneCarrierHashMapParam) {
        this.mPhoneCarrierHashMap = phoneCarrierHashMapParam;
    }
}
