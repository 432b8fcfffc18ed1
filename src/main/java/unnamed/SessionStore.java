/*
 * Holds session state for the process. getInstance creates one SessionStore on first call and
 * returns that same object afterwards. The instance carries force-logout and password-expiration
 * flags that are set and read through plain accessors. shouldForceLogoutUser2 decides from a
 * server response whether the password has expired.
 */
package unnamed;

import android.text.TextUtils;

import com.philips.dreammapper.model.passwordExpiry.GetPasswordExpiration;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.Logger;

public class SessionStore {

    public static final String TAG = "ga";

    private static SessionStore instance;

    private boolean forceLogout;

    /**
     * Whether the user's password expires (the server's expiry duration is above 0).
     */
    private boolean passwordExpiration;

    public static SessionStore getInstance() {

        if (null == instance) {
            instance = new SessionStore();
        }

        return instance;
    }

    /**
     * Returns true only for a non-null response with a positive expiry duration whose expiry
     * moment lies strictly before the current UTC time; a null response, or a duration of zero or
     * less, gives false.
     */
    public boolean shouldForceLogoutUser2(GetPasswordExpiration getPasswordExpiration) {
        Logger.logDebug(TAG, "In shouldForceLogoutUser()");
        boolean isPasswordExpired = false;
        if (getPasswordExpiration != null) {

            //check current logged in user is expired
            if (getPasswordExpiration.getPasswordExpirationDuration() > 0) {
                Long currentTimeMillis = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC).getMillis();
                // An update date of "00010101" is replaced by the account creation date, so expiry
                // then counts from account creation.
                String passwordUpdateTimeNotNull = getPasswordExpiration.getPasswordUpdateTime().getDate().equals("00010101") ?
                        getPasswordExpiration.getAccountCreationDate().getDate() : getPasswordExpiration.getPasswordUpdateTime().getDate();
                Long passowrdExpiryTimeMillis = getExpiryMillis(getPasswordExpiration.getPasswordExpirationDuration(), passwordUpdateTimeNotNull);
                Logger.logDebug(TAG, "is password Expired: " + (currentTimeMillis > passowrdExpiryTimeMillis));
                if (currentTimeMillis > passowrdExpiryTimeMillis) {
                    isPasswordExpired = true;
                }
            }
        }
        return isPasswordExpired;
    }
    /**
     * Parses the date with AppUtils.compactDateFormat and adds the duration in days; an empty or
     * null date starts from 0, giving just the duration in millis. The 24L makes the product long,
     * so 90 days gives 90 * 86,400,000 = 7,776,000,000 without int overflow.
     */
    private Long getExpiryMillis(int passwordExpirationDuration, String passwordUpdateDate) {

        long passowrdExpiryTimeMillis = 0L;

        if (!TextUtils.isEmpty(passwordUpdateDate)) {
            passowrdExpiryTimeMillis = (AppUtils.compactDateFormat.parseMillis(passwordUpdateDate));
        }
        passowrdExpiryTimeMillis += passwordExpirationDuration * 24L * 60 * 60 * 1000;
        Logger.logDebug(TAG, "Time password Expiry : " + passowrdExpiryTimeMillis);
        return passowrdExpiryTimeMillis;
    }

    public boolean getForceLogout() {
        return forceLogout;
    }

    public void setForceLogout(boolean forceLogout) {
        this.forceLogout = forceLogout;
    }

    public boolean getPasswordExpiration() {
        return passwordExpiration;
    }

    public void setPasswordExpiration(boolean passwordExpiration) {
        this.passwordExpiration = passwordExpiration;
    }
}
