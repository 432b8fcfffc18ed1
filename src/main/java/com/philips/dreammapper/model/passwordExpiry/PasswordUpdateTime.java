package com.philips.dreammapper.model.passwordExpiry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON model of the date the password was last changed, as a yyyyMMdd date string ("00010101"
 * when it never was).
 */
public class PasswordUpdateTime {

    /**
     * Read from the "Date" key; "00010101" means the password was never changed, so check for it
     * before using this as a real date.
     */
    @Expose
    @SerializedName("Date")
    private String date;

    public String getDate() {
        return date;
    }
}
