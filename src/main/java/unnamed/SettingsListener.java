package unnamed;

/**
 * Told by the settings list when the user switches the password expiration option.
 */
public interface SettingsListener {
    /**
     * enabled is the option's state after the user's switch.
     */
    void onPasswordExpirationChanged(boolean enabled);
}
