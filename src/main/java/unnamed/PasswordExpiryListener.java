package unnamed;

import com.philips.dreammapper.model.passwordExpiry.GetPasswordExpiration;

/**
 * Receives either the loaded expiration data or a failure signal.
 */
public interface PasswordExpiryListener {
    void onExpiryLoaded(GetPasswordExpiration getPasswordExpiration);
    void onFailure();
}
