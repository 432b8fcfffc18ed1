package com.philips.dreammapper.model.passwordExpiry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON model of the date the account was created, as a yyyyMMdd date string.
 */
public class AccountCreationDate {

    /**
     * Gson fills it from the "Date" key; getDate returns null when the reply has no such key.
     */
    @Expose
    @SerializedName("Date")
    private String date;

    public String getDate() {
        return date;
    }
}
