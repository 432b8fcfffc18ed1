package unnamed;

/**
 * Receives the outcome of a password expiry change: success, or the error code (408 for every
 * failure that reaches it).
 */
public interface PasswordExpiryListener {
    void onSuccess();
    void onError(int errorCode);
}
