/*
 * Gson model of a password-expiration response. @SerializedName maps the JSON keys
 * AccountCreationDate, PasswordExpirationDuration and PasswordUpdateTime onto the fields. @Expose
 * marks them for a Gson instance that excludes unannotated fields. The two time parts are nested
 * objects, and the duration is a plain int.
 */
package com.philips.dreammapper.model.passwordExpiry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetPasswordExpiration {


    @Expose
    @SerializedName("AccountCreationDate")
    private AccountCreationDate accountCreationDate;
    /**
     * If the key is missing from the JSON, the int keeps its default of 0, which cannot be told
     * apart from an explicit 0.
     */
    @Expose
    @SerializedName("PasswordExpirationDuration")
    private int passwordExpirationDuration;
    @Expose
    @SerializedName("PasswordUpdateTime")
    private PasswordUpdateTime passwordUpdateTime;

    public AccountCreationDate getAccountCreationDate() {
        return accountCreationDate;
    }

    public void setAccountCreationDate(AccountCreationDate accountCreationDate) {
        this.accountCreationDate = accountCreationDate;
    }

    public int getPasswordExpirationDuration() {
        return passwordExpirationDuration;
    }

    public void setPasswordExpirationDuration(int passwordExpirationDuration) {
        this.passwordExpirationDuration = passwordExpirationDuration;
    }

    public PasswordUpdateTime getPasswordUpdateTime() {
        return passwordUpdateTime;
    }

    public void setPasswordUpdateTime(PasswordUpdateTime passwordUpdateTime) {
        this.passwordUpdateTime = passwordUpdateTime;
    }

}
